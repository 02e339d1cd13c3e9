/*
 * Drives SelnorixMessenger end to end under Robolectric for two users who sign up against a
 * gateway started by AppTestSupport, then checks both the rows on screen and the database paths
 * the chat writes. setUp rebuilds both accounts and their mutual contacts before every test.
 * openChat signs in as one user, rebuilds the launch intent from the local contacts database, and
 * keeps each activity's controller in the static controllers map so a test can later drive its
 * lifecycle. send, longPress and pick work the screen through its views and the latest dialog,
 * while shown and layOut read the list back as strings after forcing a layout. openChat leaves its
 * user signed in, so a test calls signIn again before sending from a chat that was opened earlier.
 */
package com.selnorix.ui.messenger;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnorix.AppTestSupport;
import com.selnorix.R;
import com.selnorix.data.model.SelnorixContacts;
import com.selnorix.data.model.SelnorixContactsOnline;
import com.selnorix.standin.GatewayStandIn;
import com.selnorix.ui.fragments.contacts.db.ContactsDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import static com.selnorix.AppTestSupport.read;
import static com.selnorix.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * Two signed-in users, A and B, who are each other's contacts, chat in one process: each opens
 * SelnorixMessenger as the contacts list opens it, and the signed-in user is switched between them.
 * MessageChatAdapter keeps its list in a static field, so only the chat opened last shows its own
 * list; each check of a screen is made on the chat opened last.
 */
@RunWith(RobolectricTestRunner.class)
public class SelnorixMessengerTest {

    /**
     * Phone numbers of the two users; saveContact stores the national form of each, from
     * AppTestSupport.national, as the contact number.
     */
    static final String A = "+15417543010", B = "+15417543020";

    /**
     * Reassigned in twoContacts; its pushes() list is read to check what was sent as a push.
     */
    static GatewayStandIn gateway;
    /**
     * Uids returned by signUp, used to build database paths such as
     * users/<uid>/notification/items.
     */
    static String uidA, uidB;
    /**
     * Maps each opened activity to its controller so a test can pause, stop, restart or destroy a
     * chat later; cleared in twoContacts so no entries carry over between tests.
     */
    static final Map<SelnorixMessenger, ActivityController<SelnorixMessenger>> controllers = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        twoContacts();
    }

    /** A and B sign up (A last, so A is signed in) and each is saved in the other's contacts. */
    static void twoContacts() throws Exception {
        // Resets before the gateway starts and before the signups write, so data from an earlier
        // test does not leak in.
        AppTestSupport.reset();
        controllers.clear();
        // Started anew for each test; the push checks below index into and count gateway.pushes()
        // for this test's sends.
        gateway = AppTestSupport.startGateway();
        uidB = AppTestSupport.signUp(B);
        Thread.sleep(5); // A signs up later: the creation times order the chat's key
        FirebaseInstanceId.reset(); // A's phone has another token
        uidA = AppTestSupport.signUp(A);
        // Both saves go into the one local ContactsDatabase of this process, and openChat finds a
        // contact by name in it, so the two names must differ.
        saveContact("Bob", B, uidB);
        saveContact("Alice", A, uidA);
    }

    @Test
    public void textGoesToTheOtherUsersChatWithAPush() throws Exception {
        final SelnorixMessenger chatA = openChat(A, "Bob");
        // Read back from the intent openChat built, so the paths below use the same key the
        // activity writes under.
        String chatRef = chatA.getIntent().getStringExtra("EXTRA_CHAT_REF");
        // The title is the EXTRA_RECIPIENT_USERNAME value that openChat passed.
        assertEquals("Bob", text(chatA, R.id.toolbar_bar_title));
        assertEquals("B", text(chatA, R.id.txtViewAvatar));

        // A message of only spaces writes nothing, so no selnorixChats node exists at all.
        send(chatA, "   ");
        assertNull(read("selnorixChats"));

        send(chatA, "Hello B");
        // The send writes asynchronously; waiting for B's notification item means the reads below
        // see a finished send.
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return read("users/" + uidB + "/notification/items") != null;
            }
        });
        // The key of A's copy is taken from A's branch and then looked up in B's branch, so both
        // copies must share one push key.
        Map<?, ?> mine = (Map<?, ?>) read("selnorixChats/" + chatRef + "/messages/" + uidA);
        String key = (String) mine.keySet().iterator().next();
        Map<?, ?> theirs = (Map<?, ?>) read("selnorixChats/" + chatRef + "/messages/" + uidB + "/" + key);
        assertEquals("Hello B", theirs.get("message"));
        assertEquals(uidA, theirs.get("sender"));
        // Besides the two copies, the send updates the chat meta and a lastUpdated entry under
        // each user's messages list.
        assertEquals("Hello B", read("selnorixChats/" + chatRef + "/meta/lastMessage"));
        assertNotNull(read("users/" + uidA + "/messages/" + chatRef + "/lastUpdated"));
        assertNotNull(read("users/" + uidB + "/messages/" + chatRef + "/lastUpdated"));
        // The first recorded push is addressed to B's stored instanceId and carries the text in
        // data.message.
        JsonObject push = JsonParser.parseString(gateway.pushes().get(0)).getAsJsonObject();
        assertEquals(read("users/" + uidB + "/notification/instanceId"), push.get("to").getAsString());
        assertEquals("Hello B", push.getAsJsonObject("data").get("message").getAsString());
        Map<?, ?> items = (Map<?, ?>) read("users/" + uidB + "/notification/items");
        // Each notification item records its chatRef.
        assertEquals(chatRef, ((Map<?, ?>) items.values().iterator().next()).get("chatRef"));
        // Own messages show as > rows, preceded by a Today date label.
        assertEquals(Arrays.asList("Today", "> Hello B"), shown(chatA));

        // B opens the chat: the notification goes, and A's message is there.
        final SelnorixMessenger chatB = openChat(B, "Alice");
        // B reaches the same ref from the other side (see openChat), which is what lets both users
        // read one chat.
        assertEquals(chatRef, chatB.getIntent().getStringExtra("EXTRA_CHAT_REF"));
        // Opening the chat removes B's notification items.
        assertNull(read("users/" + uidB + "/notification/items"));
        // The same text now shows as a < row, because B is the reader.
        assertEquals(Arrays.asList("Today", "< Hello B"), shown(chatB));

        // A writes again; B's open chat shows it.
        signIn(A);
        // A is signed in again because opening chatB left B signed in.
        send(chatA, "How are you?");
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polled, because the message reaches B's already open chat through its listener
                // and not through the send.
                return shown(chatB).equals(Arrays.asList("Today", "< Hello B", "< How are you?"));
            }
        });

        // A comes back to the chat, and B's answer arrives in it.
        final SelnorixMessenger chatA2 = openChat(A, "Bob");
        // chatA2 was opened after chatB, so it holds the static list; checks now go to chatA2
        // while B sends from the older chatB.
        signIn(B);
        send(chatB, "Fine");
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Three pushes in all, one for each of the three messages sent.
                return shown(chatA2).equals(Arrays.asList("Today", "> Hello B", "> How are you?", "< Fine"))
                        && gateway.pushes().size() == 3;
            }
        });
    }

    @Test
    public void ownMessagesRecallInThirtyMinutesDeleteAndCopy() throws Exception {
        SelnorixMessenger chatA = openChat(A, "Bob");
        String chatRef = chatA.getIntent().getStringExtra("EXTRA_CHAT_REF");
        send(chatA, "One");
        send(chatA, "Two");
        SelnorixMessenger chatB = openChat(B, "Alice");
        send(chatB, "Three");
        // Paths to A's and B's copies in the chat; a message has the same key under both.
        String mine = "selnorixChats/" + chatRef + "/messages/" + uidA + "/";
        String theirs = "selnorixChats/" + chatRef + "/messages/" + uidB + "/";
        List<String> keys = new ArrayList<>(new TreeMap<>((Map<String, ?>) read(mine)).keySet()); // in the order sent
        // Backdates One by 31 minutes (1,860,000 ms), one minute past the 30-minute recall window,
        // while Two stays inside it.
        AppTestSupport.db().child(mine + keys.get(0) + "/timeStampUser").setValue(System.currentTimeMillis() - 31 * 60 * 1000);
        // A new chat is opened so the list is built from the backdated data and, being opened
        // last, holds the static list.
        final SelnorixMessenger chat = openChat(A, "Bob");
        assertEquals(Arrays.asList("Today", "> One", "> Two", "< Three"), shown(chat));

        // Copy of one's own message, and of a received one, which offers nothing else.
        assertEquals(Arrays.asList("Recall", "Delete", "Copy"), longPress(chat, "Two"));
        // Index 2 is Copy, in the Recall, Delete, Copy order just asserted.
        pick(2);
        assertEquals("Two", clipboard());
        // A received message offers Copy alone, so index 0 below is Copy.
        assertEquals(Arrays.asList("Copy"), longPress(chat, "Three"));
        pick(0);
        assertEquals("Three", clipboard());

        // Recall within 30 minutes: both copies read "Message recalled" and it leaves the list.
        longPress(chat, "Two");
        // Index 0 is Recall.
        pick(0);
        // Lets the writes to both copies finish before they are read.
        AppTestSupport.idle();
        assertEquals("Message recalled", read(mine + keys.get(1) + "/message"));
        assertEquals("Message recalled", read(theirs + keys.get(1) + "/message"));
        // The flag is stored as the string true, not as a boolean.
        assertEquals("true", read(theirs + keys.get(1) + "/isMessageRecalled"));
        // A recalled message leaves the list instead of showing its new text.
        assertEquals(Arrays.asList("Today", "> One", "< Three"), shown(chat));

        // Sent more than 30 minutes ago: the window has closed.
        longPress(chat, "One");
        // Recall on One, backdated 31 minutes, is refused with a toast, and its text stays.
        pick(0);
        assertEquals("Time window expired", ShadowToast.getTextOfLatestToast());
        assertEquals("One", read(mine + keys.get(0) + "/message"));

        // Delete removes one's own copy only.
        longPress(chat, "One");
        // Index 1 is Delete.
        pick(1);
        AppTestSupport.idle();
        assertNull(read(mine + keys.get(0)));
        // B's copy keeps its text after A deletes.
        assertEquals("One", read(theirs + keys.get(0) + "/message"));
        assertEquals(Arrays.asList("Today", "< Three"), shown(chat));
    }

    @Test
    public void dateLabelsAndTheMetaAfterDeletingOrRecallingTheLastMessage() throws Exception {
        // Deleting the only message empties the chat, telling its list (which then lays out with no inconsistency), and removes its meta.
        SelnorixMessenger chatA = openChat(A, "Bob");
        String chatRef = chatA.getIntent().getStringExtra("EXTRA_CHAT_REF");
        // Path of the chat's meta node, which holds lastMessage, messageType and lastUpdate.
        String meta = "selnorixChats/" + chatRef + "/meta";
        send(chatA, "Hi");
        longPress(chatA, "Hi");
        // Deletes the only message in the chat.
        pick(1);
        assertNull(read(meta));
        // An empty chat shows no rows, not even a date label.
        assertEquals(Arrays.asList(), shown(chatA));
        // No log under the WrapContentLinearLayout tag during that layout.
        assertEquals(0, ShadowLog.getLogsForTag("WrapContentLinearLayout").size());

        // Four messages, two with commas, sent in order; the sorted keys below follow this order.
        for (String text : new String[]{"Hi Bob, lunch at 1?", "I'll bring the Q3 report", "Sure, table for two", "See you there"}) {
            send(chatA, text);
        }
        String mine = "selnorixChats/" + chatRef + "/messages/" + uidA + "/";
        List<String> keys = new ArrayList<>(new TreeMap<>((Map<String, ?>) read(mine)).keySet()); // in the order sent
        // Moves the first message to a fixed past day, so its label is a full date.
        AppTestSupport.db().child(mine + keys.get(0) + "/timeStampUser").setValue(new GregorianCalendar(2024, Calendar.MARCH, 10, 12, 0).getTimeInMillis());
        // Moves the second back by exactly DateUtils.DAY_IN_MILLIS (86,400,000 ms), so its label
        // reads Yesterday.
        AppTestSupport.db().child(mine + keys.get(1) + "/timeStampUser").setValue(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS);
        // Reopened so the labels are computed from the edited timestamps.
        SelnorixMessenger chat = openChat(A, "Bob");
        // A label comes before the first message of each day.
        assertEquals(Arrays.asList("10 March 2024", "> Hi Bob, lunch at 1?", "Yesterday", "> I'll bring the Q3 report",
                "Today", "> Sure, table for two", "> See you there"), shown(chat));

        // The meta goes back to the message before, commas and all, past the day's label.
        longPress(chat, "See you there");
        // Recalling the last message rewrites the meta from the message before it: its text, its
        // type and its timeStampUser as lastUpdate.
        pick(0);
        assertEquals("Sure, table for two", read(meta + "/lastMessage"));
        // message_with_out_image is the type expected for a text message.
        assertEquals("message_with_out_image", read(meta + "/messageType"));
        assertEquals(read(mine + keys.get(2) + "/timeStampUser"), read(meta + "/lastUpdate"));
        longPress(chat, "Sure, table for two");
        // Deleting the new last message walks back past the Today label to Yesterday's message.
        pick(1);
        assertEquals("I'll bring the Q3 report", read(meta + "/lastMessage"));
        assertEquals(read(mine + keys.get(1) + "/timeStampUser"), read(meta + "/lastUpdate"));

        // Yesterday's only message deleted, its label stays: the meta goes back past both labels.
        send(chat, "Bye");
        longPress(chat, "I'll bring the Q3 report");
        pick(1);
        // Rows are now the dated label, Hi, Yesterday, Today and Bye, so deleting Bye walks back
        // past both labels to reach Hi.
        longPress(chat, "Bye");
        pick(1);
        assertEquals("Hi Bob, lunch at 1?", read(meta + "/lastMessage"));
        // keys.get(0) holds the fixed past timestamp set above.
        assertEquals(read(mine + keys.get(0) + "/timeStampUser"), read(meta + "/lastUpdate"));
    }

    @Test
    public void aChatThatWasLeftStopsListening() throws Exception {
        SelnorixMessenger chatA = openChat(A, "Bob");
        // chatB, opened last, holds the static list, so its rows are the ones checked.
        final SelnorixMessenger chatB = openChat(B, "Alice");
        // B's chat goes to the gallery and back, and A's message still arrives in it.
        controllers.get(chatB).pause().stop().restart().start().resume();
        // Needed after the lifecycle round trip because opening chatB left B signed in.
        signIn(A);
        send(chatA, "Lunch?");
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The message arriving after the restart shows that the chat listens again after
                // resume.
                return shown(chatB).equals(Arrays.asList("Today", "< Lunch?"));
            }
        });

        // A leaves by the toolbar arrow: B's answer stays B's own, and leaves A a notification item.
        chatA.findViewById(R.id.home_up).performClick();
        // Takes A's chat through destroy after the toolbar tap, so it is no longer open.
        controllers.get(chatA).pause().stop().destroy();
        signIn(B);
        send(chatB, "Sure");
        // Checked right after the send: B's answer shows as B's own > row.
        assertEquals(Arrays.asList("Today", "< Lunch?", "> Sure"), shown(chatB));
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // With A's chat gone, the send leaves A a notification item, polled until it is
                // written.
                return read("users/" + uidA + "/notification/items") != null;
            }
        });
    }

    @Test
    public void olderChatScreenOpensWithItsExtras() {
        // ChatMessenger is started with plain username, position, phone_number and user_uid
        // extras, not the EXTRA_ keys that SelnorixMessenger reads.
        Intent i = new Intent(AppTestSupport.context(), ChatMessenger.class).putExtra("username", "Bob")
                .putExtra("position", "1").putExtra("phone_number", B).putExtra("user_uid", uidB);
        ChatMessenger chat = Robolectric.buildActivity(ChatMessenger.class, i).setup().get();
        assertEquals("Bob", ((TextView) chat.findViewById(R.id.toolbar_bar_title)).getText().toString());
        // The subtitle shows the number passed in phone_number.
        assertEquals(B, ((TextView) chat.findViewById(R.id.toolbar_bar_subtitle)).getText().toString());
    }

    /** Saves the user as a contact the way ContactsFragment saves a matched phone contact. */
    static void saveContact(String name, String number, String uid) throws Exception {
        // The contact is stored under the national form of the number, the same key used for the
        // phoneNumbers index.
        String national = AppTestSupport.national(number);
        // createdAt comes from the phoneNumbers index entry, and the picture time and status from
        // the user's information; a missing entry makes index or user null and throws below.
        Map<?, ?> index = (Map<?, ?>) read("phoneNumbers/" + national);
        Map<?, ?> user = (Map<?, ?>) read("users/" + uid + "/information");
        ContactsDatabase db = new ContactsDatabase(AppTestSupport.context());
        // The email is built from the national number; openChat reads it back and passes it, with
        // createdAt, to createUniqueChatRef.
        db.setContactDetails(name, national, "Mobile", uid, String.valueOf(index.get("createdAt")),
                national + "@mail.example", (String) user.get("lastUpdateProfilePic"), (String) user.get("status"));
        db.close();
    }

    /** Signs in as the user and opens the chat with the contact as the contacts list does. */
    static SelnorixMessenger openChat(String number, String contactName) throws Exception {
        // Signs in first so the prefs read below hold this user's id, createdAt and email.
        signIn(number);
        Context context = AppTestSupport.context();
        SelnorixContacts user = new SelnorixContacts();
        ContactsDatabase db = new ContactsDatabase(context);
        Cursor c = db.getContactDetails();
        // Scans every row; the last row with a matching name wins, and with no match the contact
        // fields stay as new SelnorixContacts left them.
        while (c.moveToNext()) {
            if (c.getString(c.getColumnIndex(ContactsDatabase.CONTACT_NAME)).equals(contactName)) {
                user.setContactName(contactName);
                user.setContactNumber(c.getString(c.getColumnIndex(ContactsDatabase.CONTACT_NUMBER)));
                user.setUid(c.getString(c.getColumnIndex(ContactsDatabase.CONTACT_UID)));
                // The recipient id is the contact's uid.
                user.setRecipientId(user.getUid());
                user.setCreatedAt(Long.parseLong(c.getString(c.getColumnIndex(ContactsDatabase.CONTACT_CREATED_AT))));
                user.setContactEmail(c.getString(c.getColumnIndex(ContactsDatabase.CONTACT_EMAIL)));
                user.setProfilePicLastUpdate(c.getString(c.getColumnIndex(ContactsDatabase.CONTACT_PP_LAST_UPDATE)));
            }
        }
        c.close();
        db.close();
        // Carries the same uid and picture time, passed as EXTRA_OFYSECONTACTONLINE.
        SelnorixContactsOnline online = new SelnorixContactsOnline();
        online.setLastUpdateProfilePic(user.getProfilePicLastUpdate());
        online.setUid(user.getUid());
        online.setmRecipientId(user.getRecipientId());
        // The ref is built from the contact's stored createdAt and email held in user, plus the
        // signed-in user's createdAt and email from prefs, so the two sides must reach one ref for
        // the chat to be shared.
        String chatRef = user.createUniqueChatRef(Long.parseLong(AppTestSupport.prefs().getString("mCurrentUserCreatedAt", null)),
                AppTestSupport.prefs().getString("mCurrentUserEmail", null));
        Intent i = new Intent(context, SelnorixMessenger.class);
        i.putExtra("EXTRA_CURRENT_USER_ID", AppTestSupport.prefs().getString("mCurrentUserId", null));
        i.putExtra("EXTRA_RECIPIENT_ID", user.getRecipientId());
        i.putExtra("EXTRA_CHAT_REF", chatRef);
        // The list position is passed as the string 0, not as an int.
        i.putExtra("EXTRA_RECIPIENT_LIST_POS", "0");
        i.putExtra("EXTRA_RECIPIENT_USERNAME", user.getContactName());
        i.putExtra("EXTRA_RECIPIENT_PHONE_NUMBER", user.getContactNumber());
        i.putExtra("EXTRA_RECIPIENT_CREATED_AT", String.valueOf(user.getCreatedAt()));
        i.putExtra("EXTRA_RECIPIENT_EMAIL", user.getContactEmail());
        i.putExtra("EXTRA_OFYSECONTACTONLINE", online);
        // setup() runs the activity through create, start and resume, so the chat is live at once.
        ActivityController<SelnorixMessenger> chat = Robolectric.buildActivity(SelnorixMessenger.class, i).setup();
        // Stored so a test can later drive this activity's lifecycle.
        controllers.put(chat.get(), chat);
        // Lets queued work, including the first data load, run before the chat is returned.
        AppTestSupport.idle();
        return chat.get();
    }

    /**
     * Types into the edit field and taps submit, then idles so the write finishes before the next
     * step.
     */
    static void send(SelnorixMessenger chat, String message) {
        ((TextView) chat.findViewById(R.id.message_edit)).setText(message);
        chat.findViewById(R.id.submit_button).performClick();
        AppTestSupport.idle();
    }

    static String text(SelnorixMessenger chat, int id) {
        return ((TextView) chat.findViewById(id)).getText().toString();
    }

    /** The rows the chat shows: "> text" for one's own messages, "< text" for received ones, the day for a date label. */
    static List<String> shown(SelnorixMessenger chat) {
        // The layout is forced first so the children cover every row.
        RecyclerView list = layOut(chat);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            TextView label = (TextView) item.findViewById(R.id.textView_chat_date_label);
            TextView body = (TextView) item.findViewById(R.id.message_body);
            // A row with a date-label view is a label; otherwise a right bubble layout marks the
            // reader's own message.
            if (label != null) out.add(label.getText().toString());
            else out.add((item.findViewById(R.id.message_right_bubble_layout) != null ? "> " : "< ") + body.getText());
        }
        return out;
    }

    /** The chat's list, laid out tall enough to hold all its items. */
    static RecyclerView layOut(SelnorixMessenger chat) {
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.messages_recycler_view);
        // 480 by 4000 pixels, both exact, tall enough for every row these tests create, so no row
        // is left out of the children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** Long-presses the message and returns the choices offered. */
    static List<String> longPress(SelnorixMessenger chat, String message) {
        // Long-presses each row whose body text equals the message; if several match, each is
        // pressed and only the latest dialog is read.
        RecyclerView list = layOut(chat);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView body = (TextView) list.getChildAt(i).findViewById(R.id.message_body);
            if (body != null && body.getText().toString().equals(message)) list.getChildAt(i).performLongClick();
        }
        AppTestSupport.idle();
        // The choices come from the latest dialog, which must be an AlertDialog with a list.
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < choices.getAdapter().getCount(); i++) out.add(choices.getAdapter().getItem(i).toString());
        return out;
    }

    static void pick(int choice) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView choices = ((AlertDialog) dialog).getListView();
        // Clicks the item view the adapter builds at that index, as a tap would.
        choices.performItemClick(choices.getAdapter().getView(choice, null, choices), choice, choice);
        AppTestSupport.idle();
    }

    static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) AppTestSupport.context().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip; a null clip throws.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }
}
