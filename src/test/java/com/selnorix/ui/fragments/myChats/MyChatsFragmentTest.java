/*
 * Robolectric tests of the My chats tab. Each test signs users up through AppTestSupport and puts
 * chat data in the database, either by sending through SelnorixMessenger or directly with write.
 * It then reads the tab's RecyclerView back as "name | last message | time" strings. chats and
 * open both go through list, which finds the fragment inside MainActivity and forces a layout so
 * that each shown row exists as a child view. setUp signs Bob up and then Dan, and saves Bob only
 * in the local contacts database. Tests that never call signIn expect Dan's view, and after each
 * signIn a new MainActivity is built.
 */
package com.selnorix.ui.fragments.myChats;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.iid.FirebaseInstanceId;
import com.selnorix.AppTestSupport;
import com.selnorix.R;
import com.selnorix.data.model.MessageMeta;
import com.selnorix.data.model.SelnorixContactsOnline;
import com.selnorix.remote.FirebaseConstants;
import com.selnorix.ui.fragments.contacts.ContactsFragment;
import com.selnorix.ui.fragments.contacts.ContactsFragmentTest;
import com.selnorix.ui.fragments.contacts.db.ContactsDatabase;
import com.selnorix.ui.main.MainActivity;
import com.selnorix.ui.messenger.SelnorixMessenger;
import com.selnorix.ui.utils.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Dan has Bob among his contacts; Bob does not have Dan. Both use the same phone here, and the
 * signed-in user is switched between them.
 */
@RunWith(RobolectricTestRunner.class)
public class MyChatsFragmentTest {

    /**
     * Numbers are in international form. A row shows a contact's saved name, or otherwise the
     * national number: DAN "+15417543010" appears to Bob as "05417543010".
     */
    static final String DAN = "+15417543010", BOB = "+15417543040", ALICE = "+15417543020";

    /**
     * The uids returned by signUp, used as keys under users/ and compared with the messenger's
     * recipient extra.
     */
    String uidDan, uidBob;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        AppTestSupport.startGateway();
        uidBob = AppTestSupport.signUp(BOB);
        // Runs the work Bob's sign-up posted to the main looper, including tasks delayed by up to
        // one second, before the instance token is reset for Dan.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        FirebaseInstanceId.reset(); // Dan's phone has another token
        uidDan = AppTestSupport.signUp(DAN);
        // Only Bob is saved, so Dan's rows show "Bob" while Bob's rows show Dan's national number.
        saveContact("Bob", BOB, uidBob);
    }

    @Test
    public void afterAnExchangeEachSeesTheChatWithTheOtherAndOpensIt() throws Exception {
        // Dan writes to Bob from his contacts.
        ActivityController<MainActivity> danMain = Robolectric.buildActivity(MainActivity.class).setup();
        AppTestSupport.idle();
        // open taps the "Bob" row in Contacts and returns the SelnorixMessenger intent. Its chat
        // ref is the key both users must share, and it is reused below to read the expected times.
        Intent fromContacts = open(danMain.get(), ContactsFragment.class, R.id.rvContacts, "Bob");
        String chatRef = fromContacts.getStringExtra("EXTRA_CHAT_REF");
        send(fromContacts, "Hello Bob");
        // time(chatRef) reads the meta's lastUpdate after the send, so the row's timestamp must
        // come from the meta rather than from the clock at drawing time.
        assertEquals(Arrays.asList("Bob | Hello Bob | " + time(chatRef)), chats(danMain.get()));
        danMain.pause().stop().destroy();

        // Bob sees the chat under Dan's number, opens it from My chats and answers; his line follows.
        AppTestSupport.signIn(BOB);
        MainActivity bobMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Bob has no contact entry for Dan, so the row falls back to the national number, while
        // the message and time are the same as on Dan's side.
        assertEquals(Arrays.asList("05417543010 | Hello Bob | " + time(chatRef)), chats(bobMain));
        Intent fromMyChats = open(bobMain, MyChatsFragment.class, R.id.rvMyChats, "05417543010");
        assertEquals(chatRef, fromMyChats.getStringExtra("EXTRA_CHAT_REF"));
        // Bob's phone learns Dan's uid only from the chat data, and the intent from My chats must
        // carry it as the recipient.
        assertEquals(uidDan, fromMyChats.getStringExtra("EXTRA_RECIPIENT_ID"));
        send(fromMyChats, "Hi Dan");
        // Still one row, now showing Bob's own reply: the last message follows the meta, whoever
        // wrote it.
        assertEquals(Arrays.asList("05417543010 | Hi Dan | " + time(chatRef)), chats(bobMain));

        // Dan sees Bob's answer and opens the same chat.
        AppTestSupport.signIn(DAN);
        MainActivity danMain2 = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Arrays.asList("Bob | Hi Dan | " + time(chatRef)), chats(danMain2));
        // Opening from My chats instead of Contacts must reach the same chat key, so no second
        // chat appears.
        assertEquals(chatRef, open(danMain2, MyChatsFragment.class, R.id.rvMyChats, "Bob").getStringExtra("EXTRA_CHAT_REF"));
    }

    @Test
    public void newestChatComesFirstAndANewMessageMovesItsChatUp() throws Exception {
        // Alice is signed up but never saved as a contact, so her rows read "05417543020". Signing
        // her up leaves her as the current user, hence the signIn back to Dan.
        String uidAlice = AppTestSupport.signUp(ALICE);
        AppTestSupport.signIn(DAN);
        long now = System.currentTimeMillis();
        // The times set the order: bob-dan at now-1000 is newer than alice-dan at now-2000, so
        // Bob's row comes first.
        write(uidDan, uidAlice, "alice-dan", "To Alice", now - 2000);
        write(uidDan, uidBob, "bob-dan", "To Bob", now - 1000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Arrays.asList("Bob | To Bob | " + time("bob-dan"), "05417543020 | To Alice | " + time("alice-dan")), chats(main));

        // Alice's write at now makes alice-dan the newest. The same activity, not a rebuilt one,
        // must move that row to the top, so the list follows live changes.
        write(uidAlice, uidDan, "alice-dan", "From Alice", now);
        assertEquals(Arrays.asList("05417543020 | From Alice | " + time("alice-dan"), "Bob | To Bob | " + time("bob-dan")), chats(main));
    }

    @Test
    public void aChatWhoseMetaIsRewrittenAfterARecallStaysAndShowsTheNewMeta() throws Exception {
        long now = System.currentTimeMillis();
        write(uidDan, uidBob, "bob-dan", "To Bob", now);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Arrays.asList("Bob | To Bob | " + time("bob-dan")), chats(main));

        // as MessageChatAdapter.updateMetaTable rewrites it, without the uids
        DatabaseReference meta = AppTestSupport.db().child("selnorixChats").child("bob-dan").child("meta");
        // The meta is removed and then written field by field, so the list sees the chat's meta
        // vanish and come back without the sender and recipient uids.
        meta.removeValue();
        meta.child("messageType").setValue("message_with_out_image");
        meta.child("lastMessage").setValue("Message recalled");
        meta.child("lastUpdate").setValue(now - 1000);
        // The row stays and keeps Bob's name. It shows "New message" instead of the stored
        // "Message recalled", and its time still comes from lastUpdate.
        assertEquals(Arrays.asList("Bob | New message | " + time("bob-dan")), chats(main));
    }

    @Test
    public void aRecycledRowShowsOnlyThePictureAndAvatarOfItsChat() throws Exception {
        // Bob's picture is stored but not yet on the phone; Carol's is not stored; Alice has none.
        File picture = File.createTempFile("bob", ".jpg");
        // A one-byte file is enough to stand for a picture that is stored remotely.
        Files.write(picture.toPath(), new byte[]{1});
        // Only Bob gets a stored picture, under uidBob + "_profile". "carol" has none, and Alice's
        // row says "no image".
        FirebaseConstants.getFilesStorageRef(uidBob + "_profile").putFile(Uri.fromFile(picture));
        MyChatsListAdapter adapter = new MyChatsListAdapter(Arrays.asList(chat("Bob", uidBob, "pic"),
                chat("Carol", "carol", "pic"), chat("Alice", "alice", "no image")), AppTestSupport.context(), null, 0);
        // One holder is reused for every bind, as a RecyclerView does when it recycles a row.
        final MyChatsListAdapter.MyChatsViewHolder holder = adapter.onCreateViewHolder(null, 0);
        // Bob's download ends after the row has moved on to Carol.
        adapter.onBindViewHolder(holder, 0);
        // The holder moves to Carol before Bob's download can finish. showsSoon must stay false,
        // so a late result may not draw Bob's picture into Carol's row.
        adapter.onBindViewHolder(holder, 1);
        assertFalse(ContactsFragmentTest.showsSoon(holder.mc_profile_pic));
        // Bob's picture, now on the phone, leaves with him, for Carol's placeholder and Alice's letter.
        adapter.onBindViewHolder(holder, 0);
        // Once the download has finished, binding row 0 again must show Bob's picture.
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ContactsFragmentTest.shows(holder.mc_profile_pic);
            }
        });
        adapter.onBindViewHolder(holder, 1);
        // Carol has no stored picture, and Bob's image left on the recycled view must not remain
        // visible.
        assertFalse(ContactsFragmentTest.showsSoon(holder.mc_profile_pic));
        // For "no image" the picture view is hidden and the avatar shows the name's first letter:
        // "Alice" gives "A".
        adapter.onBindViewHolder(holder, 2);
        assertEquals(View.GONE, holder.mc_profile_pic.getVisibility());
        assertEquals("A", holder.mc_view_avatar.getText().toString());
        assertEquals(View.VISIBLE, holder.mc_view_avatar.getVisibility());
    }

    /**
     * Builds a chat row whose uid and recipient id are both the given uid. The update stamp, type
     * and message are fixed, so rows differ only in name, uid and picture.
     */
    static SelnorixContactsOnline chat(String name, String uid, String picture) {
        SelnorixContactsOnline chat = new SelnorixContactsOnline(name, "0", "Mobile");
        chat.uid = chat.mRecipientId = uid;
        chat.profilePic = picture;
        chat.lastUpdateProfilePic = "1";
        chat.messageType = "message_with_out_image";
        chat.lastMessage = "Hi";
        return chat;
    }

    /** Saves the user as a contact the way ContactsFragment saves a matched phone contact. */
    static void saveContact(String name, String number, String uid) throws Exception {
        // national turns the international number into the form used as key under phoneNumbers/,
        // and createdAt is taken from that record written at sign-up.
        String national = AppTestSupport.national(number);
        ContactsDatabase db = new ContactsDatabase(AppTestSupport.context());
        db.setContactDetails(name, national, "Mobile", uid, String.valueOf(AppTestSupport.read("phoneNumbers/" + national + "/createdAt")),
                national + "@mail.example", null, null);
        db.close();
    }

    /** A message of the chat as SelnorixMessenger writes a text: the chat's place in both users' lists, and its meta. */
    static void write(String sender, String recipient, String chatRef, String message, long time) {
        // lastUpdated is set under both users' messages so the chat appears in both lists. The
        // meta holds the text, time, type and both uids.
        AppTestSupport.db().child("users").child(sender).child("messages").child(chatRef).child("lastUpdated").setValue(time);
        AppTestSupport.db().child("users").child(recipient).child("messages").child(chatRef).child("lastUpdated").setValue(time);
        AppTestSupport.db().child("selnorixChats").child(chatRef).child("meta")
                .setValue(new MessageMeta(message, time, "message_with_out_image", "false", sender, recipient));
        // Lets the database listeners deliver the writes before the caller looks at the screen.
        AppTestSupport.idle();
    }

    /** Sends the message in the chat that the intent opens. */
    static void send(Intent chatIntent, String message) {
        // The messenger is built with the intent that the list tap produced, so it opens that chat
        // and that recipient.
        ActivityController<SelnorixMessenger> chat = Robolectric.buildActivity(SelnorixMessenger.class, chatIntent).setup();
        ((TextView) chat.get().findViewById(R.id.message_edit)).setText(message);
        chat.get().findViewById(R.id.submit_button).performClick();
        AppTestSupport.idle();
        // The messenger is destroyed after the send, so only the MainActivity under test stays
        // alive.
        chat.pause().stop().destroy();
    }

    static String time(String chatRef) {
        // Formats the meta's lastUpdate the way the rows do, so the expected string matches
        // whatever Common.getUserTime prints.
        return Common.getUserTime((Long) AppTestSupport.read("selnorixChats/" + chatRef + "/meta/lastUpdate"));
    }

    static RecyclerView list(MainActivity main, Class<? extends Fragment> tab, int listId) {
        View root = null;
        // Takes the view of the last attached fragment of the given class. The tab must already be
        // created, or root stays null.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) root = f.getView();
        }
        RecyclerView list = (RecyclerView) root.findViewById(listId);
        // RecyclerView creates child views only during layout. An exact 480 by 2000 size gives
        // room for every row these tests create.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /** The lines of My chats, top to bottom: name, last message and time. */
    static List<String> chats(MainActivity main) {
        // Runs pending callbacks first, so database changes have reached the adapter before the
        // rows are read.
        AppTestSupport.idle();
        RecyclerView list = list(main, MyChatsFragment.class, R.id.rvMyChats);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            out.add(((TextView) row.findViewById(R.id.tvContactName)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.tvLastMessage)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.timestamp)).getText());
        }
        return out;
    }

    /** Taps the name in the tab's list and returns the intent that the tap starts. */
    static Intent open(MainActivity main, Class<? extends Fragment> tab, int listId, String name) {
        RecyclerView list = list(main, tab, listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Every row with a matching name is clicked. getNextStartedActivity returns the
            // earliest intent not yet taken, which must be the messenger.
            if (((TextView) row.findViewById(R.id.tvContactName)).getText().toString().equals(name)) row.performClick();
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SelnorixMessenger.class.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
