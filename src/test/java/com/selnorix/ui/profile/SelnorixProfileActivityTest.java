/*
 * Covers SelnorixProfileActivity from two sides under Robolectric: a user sets a status and picks
 * profile and cover images, then another signed-in user opens that profile from a contact. Gallery
 * picks are answered through the shadow activity's pending request. Display is judged by whether a
 * PicassoDrawable is set, with shows letting the main looper run in 100 ms steps between polls.
 * Writes are confirmed by polling users/<uid>/information, and the downloaded files are compared
 * byte for byte with the picked ones; a second test opens PhotoViewerActivity for a message whose
 * sender has no record.
 */
package com.selnorix.ui.profile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnorix.AppTestSupport;
import com.selnorix.R;
import com.selnorix.data.model.ChatMessage;
import com.selnorix.data.model.SelnorixContacts;
import com.selnorix.ui.activities.PhotoViewerActivity;
import com.selnorix.ui.utils.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelnorixProfileActivityTest {

    @Before
    public void setUp() {
        // Each test starts from reset state.
        AppTestSupport.reset();
    }

    @Test
    public void userSetsStatusAndPhotosAndAContactSeesThem() throws Exception {
        // The national form is what a contact record holds as the number.
        String aliceNumber = AppTestSupport.national("+15417543010");
        final String alice = AppTestSupport.signUp("+15417543010");
        // Opened without extras, so it shows the signed-in user's own profile.
        final SelnorixProfileActivity own = Robolectric.buildActivity(SelnorixProfileActivity.class).setup().get();
        AppTestSupport.idle();

        // The status, through the dialog.
        own.findViewById(R.id.edit_status_layout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's EditText is found by walking its decor view.
        findEditText(dialog.getWindow().getDecorView()).setText("At the gym");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "At the gym".equals(((TextView) own.findViewById(R.id.status_body)).getText().toString());
            }
        });

        // A profile and a cover photo, picked in the gallery.
        byte[] profileBytes = png(0xFFE53935);
        byte[] coverBytes = png(0xFF1E88E5);
        pickImage(own, R.id.edit_profile_pic_layout, profileBytes);
        pickImage(own, R.id.edit_cover_pic_layout, coverBytes);
        // A one-element array lets the anonymous Callable hand the polled map back to the test.
        final Map<?, ?>[] information = new Map<?, ?>[1];
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                information[0] = (Map<?, ?>) AppTestSupport.read("users/" + alice + "/information");
                // Waits for both update times and both images, since the uploads and the loads
                // finish at different times.
                return information[0] != null && information[0].get("lastUpdateProfilePic") != null
                        && information[0].get("lastUpdateCoverPic") != null
                        && shows(own, R.id.profile_picture) && shows(own, R.id.main_imageview_placeholder);
            }
        });
        assertEquals("At the gym", information[0].get("status"));
        // Stored image paths end with userPics/<uid>_profile and userPics/<uid>_cover.
        assertTrue(information[0].get("profileImage").toString().endsWith("userPics/" + alice + "_profile"));
        assertTrue(information[0].get("coverImage").toString().endsWith("userPics/" + alice + "_cover"));

        // A tap on the profile photo shows its file full screen.
        own.findViewById(R.id.profile_picture).performClick();
        Intent fullScreen = shadowOf(own).getNextStartedActivity();
        // The local file name is <uid>-<lastUpdateProfilePic>.jpg under the profile photos path.
        File profileFile = new File(Common.getProfilePhotosPath(), alice + "-" + information[0].get("lastUpdateProfilePic") + ".jpg");
        assertEquals(ProfileImagesFullScreen.class.getName(), fullScreen.getComponent().getClassName());
        assertEquals(profileFile.getAbsolutePath(), fullScreen.getStringExtra("EXTRA_PROFILE_IMAGES_PATH"));
        // Built from the started intent and polled until it shows the image.
        final ProfileImagesFullScreen screen = Robolectric.buildActivity(ProfileImagesFullScreen.class, fullScreen).setup().get();
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(screen, R.id.image_view);
            }
        });

        // A picked image that can't be read uploads nothing: the stored photos stay (checked below).
        for (int id : Arrays.asList(R.id.edit_profile_pic_layout, R.id.edit_cover_pic_layout)) {
            // Each pick returns a file that doesn't exist in the cache folder, so reading it fails
            // and an Upload failed toast is shown for each image.
            own.findViewById(id).performClick();
            shadowOf(own).receiveResult(shadowOf(own).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(new File(own.getCacheDir(), "gone.jpg"))));
            AppTestSupport.idle();
            assertEquals("Upload failed", ShadowToast.getTextOfLatestToast());
        }

        // Another user, on another phone, opens Alice's profile from Contacts.
        deleteAll(new File(Common.getProfilePhotosPath()));
        deleteAll(new File(Common.getCoverPicsPath()));
        // Signing up a second number makes that user the current one.
        AppTestSupport.signUp("+15417543011");
        // The contact carries the first user's uid and profile picture time, with createdAt 0.
        SelnorixContacts contact = new SelnorixContacts("Alice", aliceNumber, "Mobile", alice, 0,
                aliceNumber + "@mail.example", information[0].get("lastUpdateProfilePic").toString());
        Intent intent = new Intent(AppTestSupport.context(), SelnorixProfileActivity.class).putExtra("selnorix_contact_profile", contact);
        // The selnorix_contact_profile extra makes the screen show that contact rather than the
        // signed-in user.
        final SelnorixProfileActivity theirs = Robolectric.buildActivity(SelnorixProfileActivity.class, intent).setup().get();
        // The cover file is named from lastUpdateCoverPic the same way.
        final File coverFile = new File(Common.getCoverPicsPath(), alice + "-" + information[0].get("lastUpdateCoverPic") + ".jpg");
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(theirs, R.id.profile_picture) && shows(theirs, R.id.main_imageview_placeholder);
            }
        });
        assertEquals("At the gym", ((TextView) theirs.findViewById(R.id.status_body)).getText().toString());
        assertEquals("Alice", ((TextView) theirs.findViewById(R.id.username_title)).getText().toString());
        // The files match the picked PNG bytes exactly.
        assertArrayEquals(profileBytes, Files.readAllBytes(profileFile.toPath()));
        assertArrayEquals(coverBytes, Files.readAllBytes(coverFile.toPath()));
        for (int id : Arrays.asList(R.id.edit_profile_pic_layout, R.id.edit_cover_pic_layout, R.id.edit_status_icon)) {
            // The editing controls are hidden on another user's profile.
            assertEquals(View.GONE, theirs.findViewById(id).getVisibility());
        }
    }

    @Test
    public void aChatPhotoFromASenderWithoutARecordOpens() throws Exception {
        // The sender goneUid has no record under users, and nearly every other field is null.
        ChatMessage message = new ChatMessage("k1", "", "goneUid", null, null, null, null, null, null, null, 0,
                System.currentTimeMillis(), null, null, null, null, null, null, null, null);
        Intent intent = new Intent(AppTestSupport.context(), PhotoViewerActivity.class)
                .putExtra(PhotoViewerActivity.CHAT_MESSAGE, message)
                .putExtra(PhotoViewerActivity.IMAGE_DIRECTORY, Common.getChatImagesPath());
        PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class, intent).setup().get();
        AppTestSupport.idle();
        // The sender name shows as empty text and the screen still opens.
        assertEquals("", ((TextView) viewer.findViewById(R.id.sender_name)).getText().toString());
    }

    /** Taps the view and answers the gallery request with a file holding bytes. */
    private static void pickImage(Activity activity, int viewId, byte[] bytes) throws Exception {
        // The bytes go into a temp file whose Uri is returned as the gallery result.
        File picked = File.createTempFile("picked", ".jpg");
        Files.write(picked.toPath(), bytes);
        // Lets pending main-thread work finish before the tap.
        AppTestSupport.idle();
        activity.findViewById(viewId).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The request must be an ACTION_GET_CONTENT pick.
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    /** A small one-colour PNG. */
    private static byte[] png(int argb) throws Exception {
        // 8 by 8 pixels, each set to the one ARGB value, written out as PNG.
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) image.setRGB(x, y, argb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Whether Picasso has put a loaded image into the view; lets time pass for its batching. */
    private static boolean shows(Activity activity, int viewId) {
        // Advances the main looper 100 ms per call, and callers poll repeatedly.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ImageView view = (ImageView) activity.findViewById(viewId);
        // Checked by simple class name, so a placeholder or any other drawable doesn't count.
        return view.getDrawable() != null && view.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
    }

    /**
     * Depth-first search that returns the first EditText found, or null.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void deleteAll(File dir) {
        // Deletes only files directly inside; listFiles returns null for a missing folder, which
        // throws here.
        for (File file : dir.listFiles()) file.delete();
    }
}
