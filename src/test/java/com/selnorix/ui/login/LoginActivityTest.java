/*
 * Robolectric tests of LoginActivity's two-page ViewPager. On page 0 the user picks a country and
 * number and confirms in a dialog; the app then asks the gateway to send an SMS, and page 1 takes
 * the code. confirmNumber fills page 0 and confirms. sendCode waits until the gateway has recorded
 * a new SMS and the pager is on page 1, and returns that SMS text. typeCode enters the text after
 * ": " on page 1. receiveSms broadcasts an incoming SMS, and waitForMainActivity waits for
 * MainActivity to start. The tests cover sign-up and repeat sign-in, bad input, missing network, a
 * refused or slow gateway, a failed sign-in and a code with no SMS behind it.
 */
package com.selnorix.ui.login;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.internal.telephony.GsmAlphabet;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.selnorix.AppTestSupport;
import com.selnorix.R;
import com.selnorix.standin.GatewayStandIn;
import com.selnorix.ui.fragments.login.InputSMSCodeFragment;
import com.selnorix.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The gateway started by AppTestSupport; sms() lists the sent messages as maps, each with a
     * "Body".
     */
    private GatewayStandIn gateway;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        gateway = AppTestSupport.startGateway();
    }

    @Test
    public void newUserSignsUpAndSignsInAgainWithTheSameNumber() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The number is typed with a space here and without one below. Both reach the same account
        // stored under "09876543210".
        typeCode(login, sendCode(login, "India (+91)", "98765 43210"));
        waitForMainActivity(login);

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<?, ?> information = (Map<?, ?>) AppTestSupport.read("users/" + uid + "/information");
        assertEquals("09876543210@mail.example", information.get("email"));
        Map<?, ?> index = (Map<?, ?>) AppTestSupport.read("phoneNumbers/09876543210");
        assertEquals(uid, index.get("uid"));
        assertEquals("91", index.get("countryCode"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), AppTestSupport.read("users/" + uid + "/notification/instanceId"));
        // The country code is also kept in preferences as "91", without the plus sign.
        assertEquals("91", AppTestSupport.prefs().getString("mCurrentUserCountryCode", null));

        // a second sign-in with the same number reaches the same account
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeCode(login, sendCode(login, "India (+91)", "9876543210"));
        waitForMainActivity(login);
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        // The repeat sign-in creates no second user record.
        assertEquals(1, ((Map<?, ?>) AppTestSupport.read("users")).size());
    }

    @Test
    public void invalidNumberOrNoNetworkSendsNothing() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View page = page(login, 0);
        EditText phone = page.findViewById(R.id.phone_number_et);
        phone.setText("12345");
        page.findViewById(R.id.next_btn).performClick();
        AppTestSupport.idle();
        // "12345" is rejected on the field itself, and no confirm dialog opens.
        assertEquals("Invalid phone number", phone.getError().toString());
        assertNull(ShadowDialog.getLatestDialog());

        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, confirming a valid number shows an alert and the gateway
        // receives nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        phone.setText("5417543010");
        page.findViewById(R.id.next_btn).performClick();
        AppTestSupport.idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(gateway.sms().isEmpty());
    }

    @Test
    public void wrongCodeStaysOnTheCodePage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        sendCode(login, "United States (+1)", "5417543010");
        // The typed text is the part after ": ", "1234567", which is not the code that was sent,
        // so the pager stays on page 1.
        typeCode(login, "Your verification code is : 1234567");
        assertEquals("Code is invalid", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((ViewPager) login.findViewById(R.id.viewPager)).getCurrentItem());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void smsFromInfoSmsSignsInWithoutTyping() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String body = sendCode(login, "United States (+1)", "5417543010");

        // Only an SMS from "infoSMS" is read automatically; the same text from another sender
        // signs nobody in.
        receiveSms("someone", body);
        AppTestSupport.idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        receiveSms("infoSMS", body);
        waitForMainActivity(login);
        assertEquals("05417543010@mail.example", FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }

    @Test
    public void smsRefusedByTheGatewayStaysOnTheNumberPage() throws Exception {
        // Appending "/none" to the gateway base makes it refuse the request. A toast appears, the
        // pager stays on page 0 and the progress dialog is dismissed.
        AppTestSupport.prefs().edit().putString("smsApiBase", AppTestSupport.prefs().getString("smsApiBase", null) + "/none").commit();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        confirmNumber(login, "United States (+1)", "5417543010");
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Could not send the SMS, please try again".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(0, ((ViewPager) login.findViewById(R.id.viewPager)).getCurrentItem());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void leavingWhileTheSmsIsSentDoesNotCrash() throws Exception {
        // A socket on a free port accepts the request but answers only when the test writes, so
        // the send stays pending while the screen is destroyed.
        ServerSocket slow = new ServerSocket(0);
        AppTestSupport.prefs().edit().putString("smsApiBase", "http://127.0.0.1:" + slow.getLocalPort()).commit();
        final Throwable[] crash = new Throwable[1];
        final Thread[] worker = new Thread[1];
        // Each AsyncTask runs on its own real thread, which can block on the socket, and any
        // uncaught exception is stored in crash.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable task) {
                worker[0] = new Thread(task);
                worker[0].setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread t, Throwable e) {
                        crash[0] = e;
                    }
                });
                worker[0].start();
            }
        });
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        confirmNumber(controller.get(), "United States (+1)", "5417543010");
        // accept returns once the app has connected, so the request is in flight before the
        // activity is destroyed.
        Socket request = slow.accept();
        AppTestSupport.idle();
        controller.pause().stop().destroy();
        // the gateway answers after the screen has gone
        request.getOutputStream().write("HTTP/1.1 500 Internal Server Error\r\nContent-Length: 0\r\n\r\n".getBytes());
        // Waits up to 10 seconds for the worker to finish with the 500 answer, then idles so any
        // callback it posted runs as well.
        worker[0].join(10000);
        AppTestSupport.idle();
        request.close();
        slow.close();
        assertNull(crash[0]);
    }

    @Test
    public void failedSignInClosesTheDialogAndSaysSo() throws Exception {
        // An account for this number with a different password makes the sign-in fail. The toast
        // says so, the dialog closes and no activity starts.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("05417543010@mail.example", "another password");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeCode(login, sendCode(login, "United States (+1)", "5417543010"));
        assertEquals("Login Failed", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void codeWithoutAnySmsSentIsInvalid() throws Exception {
        InputSMSCodeFragment.smsCode = null; // as after the process was recreated
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        receiveSms("infoSMS", "Hello! Welcome to Selnorix. Your verification code is : 123456");
        AppTestSupport.idle();
        typeCode(login, "Your verification code is : 123456");
        // Both the SMS and the typed code are 123456, yet no SMS was sent in this process, so the
        // code is refused.
        assertEquals("Code is invalid", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    // picks the country, types the number and confirms it
    private static void confirmNumber(LoginActivity login, String country, String number) {
        View page = page(login, 0);
        Spinner countries = page.findViewById(R.id.country_spinner);
        for (int i = 0; i < countries.getCount(); i++) {
            // If no entry matches the country, the spinner keeps its current selection.
            if (countries.getItemAtPosition(i).equals(country)) countries.setSelection(i);
        }
        ((EditText) page.findViewById(R.id.phone_number_et)).setText(number);
        page.findViewById(R.id.next_btn).performClick();
        AppTestSupport.idle();
        // Taps the okay button of the number confirm dialog, which starts the SMS request.
        ShadowDialog.getLatestDialog().findViewById(R.id.okay_dialog).performClick();
    }

    // confirms the number and waits for the code page; returns the SMS text
    private String sendCode(final LoginActivity login, String country, String number) throws Exception {
        // The count taken before confirming makes the wait and the returned body refer to the SMS
        // sent by this call: the new message is at index sent.
        final int sent = gateway.sms().size();
        confirmNumber(login, country, number);
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return gateway.sms().size() > sent && ((ViewPager) login.findViewById(R.id.viewPager)).getCurrentItem() == 1;
            }
        });
        return gateway.sms().get(sent).get("Body");
    }

    // types the code that the SMS text ends with and taps Next
    private void typeCode(LoginActivity login, String sms) {
        View page = page(login, 1);
        ((TextView) page.findViewById(R.id.sms_code_et)).setText(sms.substring(sms.indexOf(": ") + 2));
        page.findViewById(R.id.next_btn).performClick();
        AppTestSupport.idle();
    }

    private void waitForMainActivity(final LoginActivity login) throws Exception {
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = shadowOf(login).peekNextStartedActivity();
                return next != null && next.getComponent().getClassName().equals(MainActivity.class.getName());
            }
        });
        // The login screen must also be finishing once MainActivity has started.
        assertTrue(login.isFinishing());
    }

    private static View page(LoginActivity login, int position) {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so this
        // finds the page's fragment without the adapter.
        return login.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position).getView();
    }

    // an SMS-DELIVER PDU with an alphanumeric sender, broadcast as the phone does
    private static void receiveSms(String sender, String body) throws Exception {
        byte[] from = GsmAlphabet.stringToGsm7BitPacked(sender);
        byte[] text = GsmAlphabet.stringToGsm7BitPacked(body);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no SMSC
        pdu.write(0x04); // SMS-DELIVER
        // The address length counts semi-octets of packed 7-bit characters: "infoSMS" has 7,
        // giving (49 + 3) / 4 = 13.
        pdu.write((sender.length() * 7 + 3) / 4); // sender length in semi-octets
        pdu.write(0xD0); // alphanumeric sender
        // stringToGsm7BitPacked puts the septet count in its first byte. The address skips that
        // byte, while the body keeps it as the user data length.
        pdu.write(from, 1, from.length - 1);
        pdu.write(new byte[9]); // protocol, coding (GSM 7-bit), time stamp
        pdu.write(text);
        // Sent as the platform sends incoming SMS, with the PDU list under "pdus" and the "3gpp"
        // format.
        AppTestSupport.context().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp"));
    }
}
