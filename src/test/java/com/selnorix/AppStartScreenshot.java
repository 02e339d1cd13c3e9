package com.selnorix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.selnorix.ui.login.LoginActivity;
import com.selnorix.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a new user does (the README's start command): the stand-ins, then the launcher
 * activity, which sends a signed-out user to the sign-in. Writes the screen to a PNG in the build
 * folder and prints its path.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartScreenshot {

    @Test
    public void newUserSeesThePhoneNumberScreen() throws Exception {
        AppTestSupport.reset();
        AppTestSupport.startGateway();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.idle();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        AppTestSupport.idle();
        assertTrue(login.findViewById(R.id.phone_number_et).isShown());

        View screen = login.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // the build folder: the one that holds the resources apk named in Robolectric's test config
        Properties config = new Properties();
        config.load(AppStartScreenshot.class.getResourceAsStream("/com/android/tools/test_config.properties"));
        File target = new File(config.getProperty("android_resource_apk")).getParentFile();
        File png = new File(target, "app-start.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot of the start screen: " + png.getAbsolutePath());
    }
}
