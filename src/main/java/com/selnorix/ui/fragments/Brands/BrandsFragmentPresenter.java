package com.selnorix.ui.fragments.Brands;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.http.BasicNameValuePair;
import com.koushikdutta.ion.Ion;
import com.selnorix.data.model.BrandsItem;
import com.selnorix.data.model.FCMSendSSR;
import com.selnorix.data.model.NotificationDataSSR;
import com.selnorix.remote.FirebaseConstants;

public class BrandsFragmentPresenter {
    private static final String TAG = BrandsFragmentPresenter.class.getSimpleName();

    private AcceptSSRListener acceptSSRListener;

    public void setAcceptSSRListener(AcceptSSRListener acceptSSRListener) {
        this.acceptSSRListener = acceptSSRListener;
    }

    /**
     * Tells the SSR's creator that it was taken on: the message is "<number>,<title>,<description>",
     * which MyFirebaseMessagingService splits on commas.
     */
    public void pushNotification(final BrandsItem brandsItem, final Context mContext) {
        FirebaseConstants.getUserTableDatabase(brandsItem.userId)
                .child("notification")
                .child("instanceId").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                    String user = prefs.getString("mCurrentUserEmail", null).split("@")[0];
                    FCMSendSSR send = new FCMSendSSR();
                    send.to = dataSnapshot.getValue(String.class);
                    send.priority = "high";
                    send.data = new NotificationDataSSR();
                    send.data.key = brandsItem.ssrItemKey;
                    send.data.sender = user;
                    send.data.dataTime = System.currentTimeMillis();
                    send.data.messageType = "notification_for_ssr_acceptance";
                    send.data.message = brandsItem.personAcceptedPhoneNumber + "," + brandsItem.title + "," + brandsItem.description;
                    Ion.with(mContext)
                            .load(prefs.getString("fcmSendUrl", "https://fcm.googleapis.com/fcm/send"))
                            .setHeader(new BasicNameValuePair("Content-Type", "application/json"))
                            .setHeader(new BasicNameValuePair("project_id", "YOUR_PROJECT_ID"))
                            .setHeader(new BasicNameValuePair("Authorization", "key=YOUR_FCM_SERVER_KEY"))
                            .setJsonPojoBody(send).asString().setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            if (e == null) {
                                Log.d(TAG, "SSR push sent: " + result);
                                acceptSSRListener.ssrAccepted();
                            } else {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    public interface AcceptSSRListener {
        void ssrAccepted();
    }
}
