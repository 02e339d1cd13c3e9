/*
 * Turns incoming Firebase Cloud Messaging pushes into Android notifications. A push whose data
 * marks an SSR acceptance shows one notification built straight from the payload. Any other push
 * attaches a live listener to the signed-in user's pending notification items; each item is
 * checked against its chat message, and the unseen ones are gathered into one grouped inbox
 * notification with id 0, rebuilt whenever items are added or removed. A push that also carries a
 * notification part gets a separate notification with id 1 and a remote large icon. The query and
 * listener are static so that each new push can detach the previous listener before a new one is
 * attached.
 */
package com.selnorix.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.koushikdutta.ion.Ion;
import com.selnorix.R;
import com.selnorix.data.model.ChatMessage;
import com.selnorix.data.model.NotificationData;
import com.selnorix.data.model.SelnorixContactsOnline;
import com.selnorix.ui.main.MainActivity;
import com.selnorix.ui.utils.Common;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private String TAG = MyFirebaseMessagingService.class.getSimpleName();

    /**
     * Roots of the users and selnorixChats nodes, set once in onCreate and used by the listener
     * callbacks.
     */
    private DatabaseReference mUserTableRef, mChatTableRef;

    private FirebaseAuth mAuth;

    /**
     * Stays null if nobody is signed in when the service is created; displayNotification builds
     * its query path from it, so it runs only when this is set.
     */
    private String mCurrentUserUid;
    /**
     * Data payload of the latest push, reassigned on every push, so a push without data gets an
     * empty map and never the previous push's one.
     */
    Map ntfn_map;
    /**
     * Makes only the first notification built after a push play a sound: set true in
     * onMessageReceived, then cleared by pushNotification or sendNotification once used.
     */
    private boolean sound;

    /**
     * Static so they outlive a single service instance; without removing the old listener on each
     * push, listeners would accumulate and every pending item would be reported once per listener.
     */
    private static Query query;
    private static ChildEventListener listener;

    @Override
    public void onCreate() {
        super.onCreate();

        mAuth = FirebaseAuth.getInstance();
        // The uid is read only here, so this instance does not see a sign-in that happens after
        // creation.
        FirebaseUser mFirebaseUser = mAuth.getCurrentUser();
        if (mFirebaseUser != null) {
            mCurrentUserUid = mFirebaseUser.getUid();
        }

        mUserTableRef = FirebaseDatabase.getInstance().getReference().child("users");
        mChatTableRef = FirebaseDatabase.getInstance().getReference().child("selnorixChats");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        ntfn_map = remoteMessage.getData();
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Set before either branch so that the next notification built is the one that sounds.
        sound = true;
        // query stays null until displayNotification has run once in this process, which is the
        // only case where nothing is removed.
        if (query != null) query.removeEventListener(listener);

        // getValueByKey returns null for a missing map or key, and comparing from the constant
        // side turns that into false instead of an exception.
        if ("notification_for_ssr_acceptance".equals(getValueByKey(ntfn_map, "messageType"))) {
            String sender = getValueByKey(ntfn_map, "sender");
            // message is "number,title,description", split into at most three fields, so
            // "x,Title,Details, more" gives the title Title and the description "Details, more",
            // and the description may be empty.
            String ssr_title = getValueByKey(ntfn_map, "message").split(",", 3)[1];
            String ssr_description = getValueByKey(ntfn_map, "message").split(",", 3)[2];

            // The sender's first character is dropped before the contact lookup; when a contact
            // matches, its name replaces the raw sender in the text.
            SelnorixContactsOnline oc = Common.contactDetail(this, Common.removeFirstCharacter(sender));
            if (oc != null)
                sender = oc.name;

            showNotification(MyFirebaseMessagingService.this, sender, ssr_title, ssr_description);

        } else {
            // Every non-SSR push re-attaches the grouped-notification listener when someone was
            // signed in at creation, and only pushes with a notification part also get the id 1
            // notification.
            if (mCurrentUserUid != null) displayNotification(remoteMessage);
            if (remoteMessage.getNotification() != null) {
                pushNotification(remoteMessage);
            }
        }

    }



    /**
     * Linear scan that stops at the first matching key; it returns null both for a null map and
     * for a key that is absent.
     */
    public String getValueByKey(Map<String, String> map, String key) {
        if (map == null) {
            return null;
        }
        String value = null;
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (key.equals(entry.getKey())) {
                value = entry.getValue();
                break;
            }
        }
        return value;
    }

    /**
     * Shows the push's own title and body as notification id 1, kept apart from the grouped id 0
     * notification, with the icon URL from the notification part.
     */
    private void pushNotification(RemoteMessage message) {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true);
        try {
            // get() blocks until Ion has loaded the image; if it is interrupted or fails, the
            // notification is still shown, only without a large icon.
            Bitmap bitmap = Ion.with(this)
                    .load(message.getNotification().getIcon())

                    .asBitmap()
                    .get();

            notificationBuilder.setLargeIcon(bitmap);

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        // Whichever of pushNotification and sendNotification runs first after a push clears the
        // flag, so the ones after it are silent.
        if (sound) notificationBuilder.setSound(defaultSoundUri);
        sound = false;

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.addLine(message.getNotification().getBody());
        // The full data payload is added as a JSON text line beneath the body.
        inboxStyle.addLine(new JSONObject(message.getData()).toString());

        notificationBuilder.setContentTitle(message.getNotification().getTitle());
        notificationBuilder.setContentText(message.getNotification().getBody());
        notificationBuilder.setStyle(inboxStyle);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(1, notificationBuilder.build());
    }

    /**
     * The returned style is always empty; the visible notifications are built inside the
     * listener's callbacks as database results arrive.
     */
    private NotificationCompat.InboxStyle displayNotification(RemoteMessage messageBody) {
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

        {
            // Once attached, onChildAdded fires for every item already stored, in dataTime order,
            // and then for each later addition.
            query = mUserTableRef.child(mCurrentUserUid).child("notification").child("items").orderByChild("dataTime");

            listener = new ChildEventListener() {

                // Unseen items in the order they were confirmed; a new push creates a new listener
                // and list, which refills as the stored items are replayed.
                List<NotificationData> datas = new ArrayList<NotificationData>();

                @Override
                public void onChildAdded(final DataSnapshot dataSnapshot, String previousChildKey) {
                    // Each item names a chat and a message key, and that message is read once to
                    // decide whether the item still matters.
                    final NotificationData data = dataSnapshot.getValue(NotificationData.class);
                    mChatTableRef
                            .child(data.chatRef)
                            .child("messages")
                            .child(data.key)
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot messageSnapshot) {
                                    if (messageSnapshot != null) {
                                        ChatMessage msg = messageSnapshot.getValue(ChatMessage.class);
                                        // Already seen messages drop their pending notification item
                                        if (messageSnapshot.hasChild("status") && Integer.parseInt(messageSnapshot.child("status").getValue().toString()) == 3) {
                                            // Deleting the item fires onChildRemoved, which then
                                            // does nothing because this item was never put into
                                            // datas.
                                            dataSnapshot.getRef().setValue(null);
                                        } else {
                                            // Each confirmed item rebuilds the whole grouped
                                            // notification from the full list, so during the
                                            // replay it grows one line at a time.
                                            datas.add(data);
                                            sendNotification(datas, data, msg);
                                        }
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String previousChildKey) {

                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {
                    // The snapshot yields a fresh object, so find matches it by chatRef and key to
                    // reach the instance stored in datas.
                    final NotificationData _data = dataSnapshot.getValue(NotificationData.class);
                    final NotificationData data = find(datas, _data);
                    if (data != null) {
                        datas.remove(data);
                        // A remaining item is passed as data, so its sender is the name the
                        // remaining items are compared against in sendNotification.
                        if (datas.size() > 0) {
                            final NotificationData first = datas.get(0);
                            mChatTableRef
                                    .child(data.chatRef)
                                    .child("messages")
                                    .child(data.key)
                                    .addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            if (dataSnapshot != null) {
                                                ChatMessage msg = dataSnapshot.getValue(ChatMessage.class);
                                                sendNotification(datas, first, msg);
                                            }
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });
                        } else {
                            // With no items left, the grouped notification, id 0, is withdrawn.
                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager.cancel(0);
                        }
                    }
                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String previousChildKey) {
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            };
            query.addChildEventListener(listener);

        }

        return inboxStyle;
    }

    /**
     * Builds the grouped notification, id 0, from every pending item: one inbox line per item in
     * the form "sender : kind", where kind is Image, Voice note, Document, the message text for
     * message_with_out_image, or Message for any other type. data is the item that triggered the
     * rebuild and supplies the reference name used for the title and the single-sender test.
     */
    private void sendNotification(List<NotificationData> datas, NotificationData data, ChatMessage msg) {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(Notification.PRIORITY_HIGH)
                .setLights(Color.BLUE, 500, 500)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setAutoCancel(true);
        if (sound) notificationBuilder.setSound(defaultSoundUri);
        sound = false;
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

        // Sender ids have their first character dropped before the contact lookup; without a
        // match, the raw sender id is used as the name.
        SelnorixContactsOnline oc = Common.contactDetail(this, Common.removeFirstCharacter(data.sender));
        String prevFrom;
        if (oc == null) {
            prevFrom = data.sender;
            oc = new SelnorixContactsOnline();
            oc.name = prevFrom;
        } else {
            prevFrom = oc.name;
        }
        oc.phoneNumber = data.sender;
        // A sender with neither a contact name nor an id is shown as <>.
        if (prevFrom == null) prevFrom = "<>";

        // Stays true only when every item's display name equals the reference name; senders keeps
        // distinct names, so two chats whose contacts share a name count as one.
        boolean singleSinder = true;
        TreeSet<String> senders = new TreeSet<>();
        for (NotificationData _data : datas) {
            String from;
            oc = Common.contactDetail(this, Common.removeFirstCharacter(_data.sender));
            if (oc == null) {
                from = _data.sender;
            } else {
                from = oc.name;
            }
            if (from == null) from = "<>";


            // Falls back to Message for any type not listed below.
            String _form = "Message";
            if ("message_with_image".equals(_data.messageType)) {
                _form = "Image";
            } else if ("message_with_image_and_text".equals(_data.messageType)) {
                _form = "Image";
            } else if ("message_with_audio".equals(_data.messageType)) {
                _form = "Voice note";
            } else if ("message_with_pdf".equals(_data.messageType)) {
                _form = "Document";
            } else if ("message_with_out_image".equals(_data.messageType)){
                _form = _data.message;
            }

            String text = String.format(Locale.getDefault(), "%s : %s", from, _form);
            inboxStyle.addLine(text);
            senders.add(from);
            if (!prevFrom.equals(from)) {
                singleSinder = false;
            }
        }


        // For one sender the title is that name: three items give text "3 " followed by the
        // lowercased messages string, while a single item gives "name : kind" built from data.
        if (singleSinder) {
            String contentText;
            if (datas.size() > 1) {
                contentText = String.format(Locale.getDefault(), "%d %s", datas.size(), getResources().getString(R.string.messages).toLowerCase());
            } else {
                String _form = "Message";
                if (data.messageType.equals("message_with_image")) {
                    _form = "Image";
                } else if (data.messageType.equals("message_with_image_and_text")) {
                    _form = "Image";
                } else if (data.messageType.equals("message_with_audio")) {
                    _form = "Voice note";
                } else if (data.messageType.equals("message_with_pdf")) {
                    _form = "Document";
                } else if (data.messageType.equals("message_with_out_image")){
                    _form = data.message;
                }

                contentText = String.format(Locale.getDefault(), "%s : %s", prevFrom, _form);
            }


            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_ONE_SHOT gives a pending intent that can be sent only once;
            // the tap opens MainActivity with CLEAR_TOP.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            notificationBuilder.setContentTitle(prevFrom)
                    .setContentIntent(pendingIntent);
            notificationBuilder.setContentText(contentText);

            if (datas.size() > 1) {
                inboxStyle.setSummaryText(contentText);
            }
        } else {
            // For several senders, 4 items from 2 names read "4", the lowercased messagesfrom
            // string, "2", then the chats string; with a single name the chat string is used
            // instead.
            String contentText = String.format(Locale.getDefault(),
                    "%d %s %d %s",
                    datas.size(),
                    getResources().getString(R.string.messagesfrom).toLowerCase(),
                    senders.size(),
                    senders.size() > 1 ? getResources().getString(R.string.chats).toLowerCase() : getResources().getString(R.string.chat).toLowerCase()
            );

            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

            inboxStyle.setSummaryText(contentText);
            notificationBuilder.setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText("Notification from Lanes" + datas.size())
                    .setContentIntent(pendingIntent);
            // This text replaces the one set in the chain just above.
            notificationBuilder.setContentText(contentText);

        }
        notificationBuilder.setStyle(inboxStyle);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 makes each call replace the previous grouped notification instead of
        // adding another one.
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Matches on both chatRef and key and returns the stored instance, so datas.remove finds that
     * exact object.
     */
    private NotificationData find(List<NotificationData> datas, NotificationData data) {
        for (NotificationData _data : datas) {
            if (_data.chatRef.equals(data.chatRef) && _data.key.equals(data.key)) {
                return _data;
            }
        }
        return null;
    }


    /**
     * Always plays the sound, whatever the sound flag says, and uses id 0, so it replaces a
     * grouped message notification that is showing.
     */
    private void showNotification(Context mContext, String sender, String ssr_title, String ssr_description) {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(Notification.PRIORITY_HIGH)
                .setLights(Color.BLUE, 500, 500)
                .setContentTitle(ssr_title)
                .setContentText(sender + " has agreed to your SSR")
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))

                .setStyle(new NotificationCompat.BigTextStyle().bigText(ssr_description))
                .setTicker(sender + " has agreed to your SSR")
                .setAutoCancel(true);

        mBuilder.setSound(defaultSoundUri);

        Intent intent = new Intent(this, MainActivity.class);
        // FLAG_UPDATE_CURRENT reuses a matching pending intent and refreshes its extras instead of
        // creating a new one.
        PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pi);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(0, mBuilder.build());

    }

}
