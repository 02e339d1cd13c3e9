package com.selnorix.services;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnorix.AppTestSupport;
import com.selnorix.data.model.BrandsItem;
import com.selnorix.data.model.ChatMessage;
import com.selnorix.data.model.NotificationData;
import com.selnorix.remote.FirebaseConstants;
import com.selnorix.standin.GatewayStandIn;
import com.selnorix.ui.fragments.Brands.BrandsFragmentPresenter;
import com.selnorix.ui.fragments.contacts.db.ContactsDatabase;
import com.selnorix.ui.messenger.presenter.SelnorixChatPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Alice and Carol send to Bob through the app's senders (the chat presenter, the SSR presenter),
 * whose pushes reach the FCM stand-in; the host hands each push that the stand-in received to
 * Bob's messaging service on a worker thread, as FCM does, and Bob's NotificationManager is read.
 * Bob has Alice among his contacts, not Carol.
 */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    static final String ALICE = "+15417543010", BOB = "+15417543020", CAROL = "+15417543030";

    GatewayStandIn gateway;
    String alice, bob, carol;
    MyFirebaseMessagingService service;
    int handed;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        gateway = AppTestSupport.startGateway();
        bob = AppTestSupport.signUp(BOB);
        FirebaseInstanceId.reset();
        alice = AppTestSupport.signUp(ALICE);
        carol = AppTestSupport.signUp(CAROL);
        ContactsDatabase db = new ContactsDatabase(AppTestSupport.context());
        db.setContactDetails("Alice", AppTestSupport.national(ALICE), "Mobile", alice, "0", "", null, null);
        db.close();
    }

    @Test
    public void pushesBecomeNotifications() throws Exception {
        AppTestSupport.signIn(BOB);
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The phone lists the service as running (Ion loads the icon only for a running service).
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(service, MyFirebaseMessagingService.class);
        shadowOf((ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        NotificationManager manager = (NotificationManager) AppTestSupport.context().getSystemService(Context.NOTIFICATION_SERVICE);

        // One sender: her name from the contacts, the text, then "2 messages".
        deliver(send(ALICE, "chat-ab", "Hello Bob", "message_with_out_image"));
        assertGrouped(manager, "Alice", "Alice : Hello Bob", "Alice : Hello Bob");
        deliver(send(ALICE, "chat-ab", "", "message_with_image"));
        assertGrouped(manager, "Alice", "2 messages", "Alice : Hello Bob", "Alice : Image");

        // Several senders: Carol is no contact, so her number stands.
        String carolNumber = AppTestSupport.national(CAROL);
        deliver(send(CAROL, "chat-cb", "", "message_with_audio"));
        assertGrouped(manager, "Selnorix", "3 messages from 2 chats", "Alice : Hello Bob", "Alice : Image", carolNumber + " : Voice note");

        // Bob opens Alice's chat, which removes its items: Carol's is left; then hers goes too.
        removeItems("chat-ab");
        assertGrouped(manager, carolNumber, carolNumber + " : Voice note", carolNumber + " : Voice note");
        removeItems("chat-cb");
        assertNull(shadowOf(manager).getNotification(0));

        // A push with a notification part: id 1, with its icon.
        File icon = File.createTempFile("icon", ".png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", icon);
        deliver(new RemoteMessage("fcm", new HashMap<String, String>(),
                new RemoteMessage.Notification("News", "Selnorix has news", Uri.fromFile(icon).toString())));
        Notification news = shadowOf(manager).getNotification(1);
        assertEquals("News", news.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Selnorix has news", news.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(news.getLargeIcon());

        // Alice takes on Bob's SSRs: the description keeps its commas and may be empty.
        Notification accepted = acceptSSR(manager, "Fix the gate", "The latch is broken");
        assertEquals("Fix the gate", accepted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Alice has agreed to your SSR", accepted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("The latch is broken", accepted.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        accepted = acceptSSR(manager, "Move a sofa", "Two hands needed, Saturday morning");
        assertEquals("Two hands needed, Saturday morning", accepted.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        accepted = acceptSSR(manager, "Walk my dog", "");
        assertEquals("Walk my dog", accepted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("", accepted.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        // A push without data after an acceptance is no acceptance: its own notification shows.
        deliver(new RemoteMessage("fcm", new HashMap<String, String>(),
                new RemoteMessage.Notification("More news", "Selnorix has more news", Uri.fromFile(icon).toString())));
        assertEquals("More news", shadowOf(manager).getNotification(1).extras.getString(Notification.EXTRA_TITLE));
    }

    /** Alice takes on Bob's SSR through the SSR presenter; Bob's service gets the push. Returns notification 0. */
    private Notification acceptSSR(NotificationManager manager, String title, String description) throws Exception {
        AppTestSupport.signIn(ALICE);
        BrandsItem ssr = new BrandsItem(bob, AppTestSupport.national(BOB), title, "ssr1", description,
                "0", "0", "0", true, AppTestSupport.national(ALICE), "Home");
        BrandsFragmentPresenter presenter = new BrandsFragmentPresenter();
        presenter.setAcceptSSRListener(new BrandsFragmentPresenter.AcceptSSRListener() {
            @Override
            public void ssrAccepted() {
            }
        });
        presenter.pushNotification(ssr, AppTestSupport.context());
        AppTestSupport.signIn(BOB);
        deliver(received());
        return shadowOf(manager).getNotification(0);
    }

    /**
     * The number sends a message to Bob through the chat presenter; the chat's part on success (the
     * item under Bob's notification/items) is played here. Returns the push the stand-in received.
     */
    private RemoteMessage send(String number, String chatRef, String text, String type) throws Exception {
        String uid = AppTestSupport.signIn(number);
        String key = FirebaseConstants.getMessageChatDatabase(chatRef).push().getKey();
        ChatMessage message = new ChatMessage(key, text, uid, bob, "Bob", AppTestSupport.national(BOB), "0", "", chatRef, "false", 1,
                System.currentTimeMillis(), type, "no_image_uri", "no_image_uploaded", "no_image_thumbnail_uploaded", "no_image_name",
                "no_image_thumbnail_name", "", "");
        SelnorixChatPresenter presenter = new SelnorixChatPresenter();
        presenter.setSendNotificationListener(new SelnorixChatPresenter.SendNotificationListener() {
            @Override
            public void onNotificationSent(String result, ChatMessage c_message, NotificationData notificationData) {
                FirebaseConstants.getUserTableDatabase(c_message.getRecipient()).child("notification").child("items").push().setValue(notificationData);
            }
        });
        final int sent = itemsOrEmpty().size();
        presenter.pushNotification(message, AppTestSupport.context());
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return itemsOrEmpty().size() > sent;
            }
        });
        AppTestSupport.signIn(BOB);
        return received();
    }

    /** The next push the FCM stand-in received, as FCM hands it to the recipient's service. */
    private RemoteMessage received() throws Exception {
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return gateway.pushes().size() > handed;
            }
        });
        JsonObject push = JsonParser.parseString(gateway.pushes().get(handed++)).getAsJsonObject();
        Map<String, String> data = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : push.getAsJsonObject("data").entrySet()) {
            data.put(entry.getKey(), entry.getValue().getAsString());
        }
        return new RemoteMessage("fcm", data, null);
    }

    /** Hands the push to the service on a worker thread and lets the main looper run until done. */
    private void deliver(final RemoteMessage message) throws Exception {
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                service.onMessageReceived(message);
            }
        });
        thread.start();
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !thread.isAlive();
            }
        });
        AppTestSupport.idle();
    }

    private Map<?, ?> itemsOrEmpty() {
        Object items = AppTestSupport.read("users/" + bob + "/notification/items");
        return items != null ? (Map<?, ?>) items : new HashMap<>();
    }

    /** Removes Bob's items of the chat, as the chat does when he opens it. */
    private void removeItems(String chatRef) {
        for (Map.Entry<?, ?> item : itemsOrEmpty().entrySet()) {
            if (chatRef.equals(((Map<?, ?>) item.getValue()).get("chatRef"))) {
                FirebaseConstants.getUserTableDatabase(bob).child("notification").child("items").child((String) item.getKey()).removeValue();
            }
        }
        AppTestSupport.idle();
    }

    private static void assertGrouped(final NotificationManager manager, final String title, final String text, final String... lines) throws Exception {
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Notification n = shadowOf(manager).getNotification(0);
                return n != null && title.equals(n.extras.getString(Notification.EXTRA_TITLE))
                        && text.equals(n.extras.getString(Notification.EXTRA_TEXT))
                        && Arrays.asList(lines).toString().equals(Arrays.toString(n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));
            }
        });
    }
}
