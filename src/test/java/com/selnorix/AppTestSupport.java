package com.selnorix;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.storage.FirebaseStorage;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.selnorix.data.model.PhoneNumberIndex;
import com.selnorix.data.model.User;
import com.selnorix.standin.GatewayStandIn;
import com.selnorix.ui.utils.Common;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test support: clears the in-process stand-ins, starts the gateway stand-in and points the
 * app's settings at it, signs users up as the sign-in job leaves them, and waits on the main looper.
 */
public final class AppTestSupport {

    private static GatewayStandIn gateway;

    private AppTestSupport() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context());
    }

    public static DatabaseReference db() {
        return FirebaseDatabase.getInstance().getReference();
    }

    /** The value at a path of the database stand-in (maps, strings, numbers), or null. */
    public static Object read(String path) {
        final Object[] value = new Object[1];
        db().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    /** Forgets the database, the accounts, the stored files, the instance id and the preferences. */
    public static void reset() {
        FirebaseDatabase.reset();
        FirebaseAuth.reset();
        FirebaseStorage.reset();
        FirebaseInstanceId.reset();
        prefs().edit().clear().commit();
    }

    /** Starts the SMS and FCM stand-in on 127.0.0.1 and points the app's settings at it. */
    public static GatewayStandIn startGateway() throws Exception {
        if (gateway != null) gateway.stop();
        gateway = new GatewayStandIn();
        String base = "http://127.0.0.1:" + gateway.start(0);
        prefs().edit().putString("smsApiBase", base).putString("fcmSendUrl", base + "/fcm/send").commit();
        return gateway;
    }

    /**
     * Creates the account of a number in +E.164 form as InputSMSCodeFragment does (account, users/uid/information,
     * phoneNumbers, instance id) and signs it in; returns the uid.
     */
    public static String signUp(String number) throws Exception {
        String national = national(number);
        String email = national + "@mail.example";
        String uid = FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, national).getResult().getUser().getUid();
        long createdAt = System.currentTimeMillis();
        db().child("users").child(uid).child("information").setValue(new User(email, "online", createdAt, uid, null, null, null, null));
        db().child("phoneNumbers").child(national).setValue(new PhoneNumberIndex(Common.convertToPhoneIndex(national, 0), uid, national, countryCode(number), createdAt));
        db().child("users").child(uid).child("notification").child("instanceId").setValue(FirebaseInstanceId.getInstance().getToken());
        signIn(number);
        return uid;
    }

    /** Signs in the account of the number and stores the preferences that sign-in and MainActivity store. */
    public static String signIn(String number) throws Exception {
        String national = national(number);
        String email = national + "@mail.example";
        String uid = FirebaseAuth.getInstance().signInWithEmailAndPassword(email, national).getResult().getUser().getUid();
        idle();
        prefs().edit()
                .putString("mCurrentUserCountryCode", countryCode(number))
                .putString("mCurrentUserId", uid)
                .putString("mCurrentUserEmail", email)
                .putString("mCurrentUserCreatedAt", String.valueOf(read("users/" + uid + "/information/createdAt")))
                .putString("mCurrentUserUsername", national)
                .commit();
        return uid;
    }

    /** "0" and the national number: the form that the accounts and phoneNumbers use. */
    public static String national(String number) throws Exception {
        Phonenumber.PhoneNumber p = PhoneNumberUtil.getInstance().parse(number, null);
        return "0" + PhoneNumberUtil.getInstance().getNationalSignificantNumber(p);
    }

    private static String countryCode(String number) throws Exception {
        return String.valueOf(PhoneNumberUtil.getInstance().parse(number, null).getCountryCode());
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            Thread.sleep(20);
        }
    }
}
