/*
 * Robolectric tests for ContactsFragment, the Contacts tab of MainActivity. setUp signs up three
 * accounts, ALICE, BOB and DAN last, and registers a content provider that answers the fragment's
 * contact queries from four people, one of whom, CAROL, has no account. openContacts pulls the
 * list down and waits until three rows are saved in ContactsDatabase; the tests then check the
 * names shown, search filtering, taps and long presses with the intents they start, and spinner
 * handling. The last test binds ContactsListAdapter rows by hand to check that Picasso puts a
 * picture only into the row of its own contact.
 */
package com.selnorix.ui.fragments.contacts;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnorix.AppTestSupport;
import com.selnorix.R;
import com.selnorix.data.model.SelnorixContacts;
import com.selnorix.remote.FirebaseConstants;
import com.selnorix.ui.activities.CreateAssignmentActivity;
import com.selnorix.ui.fragments.contacts.db.ContactsDatabase;
import com.selnorix.ui.main.MainActivity;
import com.selnorix.ui.messenger.SelnorixMessenger;
import com.selnorix.ui.profile.SelnorixProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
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
 * The phone holds Alice and Bob, who use the app, Carol, who does not, and Dan, its user; Bob's
 * side is looked at on the same phone by switching the signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {

    /**
     * Four numbers that share one area code; CAROL is never signed up in setUp.
     */
    static final String DAN = "+15417543010", ALICE = "+15417543020", BOB = "+15417543040", CAROL = "+15417543030";

    String uidDan, uidBob;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        AppTestSupport.signUp(ALICE);
        // A second of main-looper time between sign-ups lets each one's work settle before the
        // next begins.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        uidBob = AppTestSupport.signUp(BOB);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        uidDan = AppTestSupport.signUp(DAN);

        // Registered under ContactsContract.AUTHORITY, so the app's queries on the Contacts and
        // Phone URIs reach this provider.
        PhoneContactsProvider phone = Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY);
        // The same kind of number is written in different formats; the tests expect ALICE and BOB
        // to be matched to their accounts anyway.
        phone.addPerson("Alice", "+1 541-754-3020");
        phone.addPerson("Bob", "+1 (541) 754 3040");
        phone.addPerson("Carol", "+15417543030");
        phone.addPerson("Dan", "+1 541 754 3010");
        // With the permission granted, a pull reads the phone's contacts without prompting.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    @Test
    public void userSeesTheContactsThatUseTheAppFiltersThemAndOpensTheirChat() throws Exception {
        ActivityController<MainActivity> danMain = openContacts();
        MainActivity main = danMain.get();
        // DAN's own entry and CAROL, who has no account, are left out of the list.
        assertEquals(Arrays.asList("Alice", "Bob"), names(main));

        MenuItem searchItem = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        ((SearchView) searchItem.getActionView()).setQuery("bO", false);
        // The query "bO" keeps only Bob, so the filter ignores case.
        assertEquals(Arrays.asList("Bob"), names(main));
        // Collapsing the search item brings back the full list.
        searchItem.collapseActionView();
        AppTestSupport.idle();
        assertEquals(Arrays.asList("Alice", "Bob"), names(main));

        // A tap starts the chat screen with both uids, the contact's name and an email built from
        // the contact's number.
        row(main, "Bob").performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(SelnorixMessenger.class.getName(), chat.getComponent().getClassName());
        assertEquals(uidDan, chat.getStringExtra("EXTRA_CURRENT_USER_ID"));
        assertEquals(uidBob, chat.getStringExtra("EXTRA_RECIPIENT_ID"));
        assertEquals("Bob", chat.getStringExtra("EXTRA_RECIPIENT_USERNAME"));
        assertEquals("05417543040@mail.example", chat.getStringExtra("EXTRA_RECIPIENT_EMAIL"));

        row(main, "Bob").performLongClick();
        // Item 1 of the long-press menu opens the profile; item 0, below, opens
        // CreateAssignmentActivity with the contact under the extra "CONTACT".
        pick(1);
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(SelnorixProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("Bob", ((SelnorixContacts) profile.getSerializableExtra("selnorix_contact_profile")).getContactName());
        row(main, "Bob").performLongClick();
        pick(0);
        Intent task = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateAssignmentActivity.class.getName(), task.getComponent().getClassName());
        assertEquals(uidBob, ((SelnorixContacts) task.getSerializableExtra("CONTACT")).getUid());
        // DAN's activity is destroyed before switching to BOB, so only BOB's screen remains
        // running.
        danMain.pause().stop().destroy();

        // Bob, on his side, sees Dan and opens the same chat.
        AppTestSupport.signIn(BOB);
        MainActivity bobMain = openContacts().get();
        assertEquals(Arrays.asList("Alice", "Dan"), names(bobMain));
        row(bobMain, "Dan").performClick();
        // Both sides of the conversation get the same EXTRA_CHAT_REF.
        assertEquals(chat.getStringExtra("EXTRA_CHAT_REF"), shadowOf(bobMain).getNextStartedActivity().getStringExtra("EXTRA_CHAT_REF"));
    }

    @Test
    public void aPullThatFindsNoAccountOrIsDeniedStopsItsSpinner() throws Exception {
        MainActivity main = openContacts().get();
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) contactsView(main).findViewById(R.id.swipeRefreshLayout);
        // The numbers no longer belong to accounts: the list empties with the table.
        AppTestSupport.db().child("phoneNumbers").removeValue();
        // The phoneNumbers table is gone, so this pull matches no account.
        pull(main);
        // Waits until the spinner stops, after which the list is empty.
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !swipe.isRefreshing();
            }
        });
        assertEquals(Arrays.asList(), names(main));
        // With the permission denied, a pull requests it again; the test answers that request with
        // a denial, using the request code the activity used.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        pull(main);
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});
        // A denied request must stop the spinner too.
        assertFalse(swipe.isRefreshing());

        // The notice that the list was updated shows over the tab.
        ((ContactsFragment) fragment(main)).showListLoadedSnack();
        // Idling lets the snackbar's view appear before its text is read.
        AppTestSupport.idle();
        assertEquals("Your contact list has been updated.", ((TextView) main.findViewById(R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void afterLeavingContactsANewAccountOfAPhoneContactIsNotLookedUp() throws Exception {
        // Once the activity is destroyed, CAROL's new account is not added, and the saved count
        // stays at 3.
        openContacts().pause().stop().destroy();
        AppTestSupport.signUp(CAROL);
        AppTestSupport.idle();
        assertEquals(3, saved());
    }

    @Test
    public void aRecycledRowShowsOnlyThePictureOfItsContact() throws Exception {
        // Bob's picture is stored but not yet on the phone; Carol's is not stored.
        File picture = File.createTempFile("bob", ".jpg");
        // A one-byte file is enough to upload as BOB's picture under "<uid>_profile".
        Files.write(picture.toPath(), new byte[]{1});
        FirebaseConstants.getFilesStorageRef(uidBob + "_profile").putFile(Uri.fromFile(picture));
        ContactsListAdapter adapter = new ContactsListAdapter(Arrays.asList(
                new SelnorixContacts("Bob", "05417543040", "Mobile", uidBob, 0, "b", "1"),
                new SelnorixContacts("Carol", "05417543030", "Mobile", "carol", 0, "c", "1")), AppTestSupport.context());
        // A null parent is passed; the holder is made outside any RecyclerView.
        final ContactsListAdapter.ContactViewHolder holder = adapter.onCreateViewHolder(null, 0);
        // Bob's download ends after the row has moved on to Carol.
        adapter.onBindViewHolder(holder, 0);
        // The holder is rebound to CAROL before BOB's download ends, and CAROL's row must not
        // receive BOB's picture.
        adapter.onBindViewHolder(holder, 1);
        assertFalse(showsSoon(holder.ivContactImage));
        // Bob's picture, now on the phone, leaves with him.
        adapter.onBindViewHolder(holder, 0);
        // Waits until BOB's picture, now downloaded, is shown in his row.
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(holder.ivContactImage);
            }
        });
        adapter.onBindViewHolder(holder, 1);
        // After rebinding to CAROL, who has no stored picture, the image must not stay.
        assertFalse(showsSoon(holder.ivContactImage));
    }

    /** Whether Picasso has put a loaded picture into the view; lets time pass for its threads. */
    public static boolean shows(ImageView view) {
        // Advances 200 ms of main-looper time before checking; the check is by class name, since
        // PicassoDrawable is not public.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        return view.getDrawable() != null && view.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
    }

    /** Whether Picasso puts a loaded picture into the view within a second. */
    public static boolean showsSoon(ImageView view) throws Exception {
        // Up to ten checks with 100 ms of real sleep between them, then one final check, so work
        // on Picasso's background threads has time to land.
        for (int i = 0; i < 10 && !shows(view); i++) Thread.sleep(100);
        return shows(view);
    }

    /**
     * Pulls the list down: the spinner shows, and the end of its animation calls the listener;
     * Robolectric runs no drawing, so the test calls the listener that the layout holds.
     */
    static void pull(MainActivity main) throws Exception {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) contactsView(main).findViewById(R.id.swipeRefreshLayout);
        swipe.setRefreshing(true);
        // The listener is read from the private field mListener by reflection;
        // NoSuchFieldException is thrown if the support library has no field of that name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    static int saved() {
        // Counts the rows getContactDetails returns, then closes the cursor and the database.
        ContactsDatabase db = new ContactsDatabase(AppTestSupport.context());
        Cursor c = db.getContactDetails();
        int saved = c.getCount();
        c.close();
        db.close();
        return saved;
    }

    /** Opens the Contacts tab and pulls it down, then waits until the three users of the phone are saved. */
    static ActivityController<MainActivity> openContacts() throws Exception {
        // Tab 1 is Contacts; switching without smooth scrolling puts it in place at once.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewPager) controller.get().findViewById(R.id.viewpager)).setCurrentItem(1, false);
        AppTestSupport.idle();
        pull(controller.get());
        // Three saved rows mean ALICE, BOB and DAN have all been matched to accounts.
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return saved() == 3;
            }
        });
        return controller;
    }

    static View contactsView(MainActivity main) {
        return fragment(main).getView();
    }

    static Fragment fragment(MainActivity main) {
        // Returns the first ContactsFragment the activity holds, or null, and contactsView then
        // throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ContactsFragment) return f;
        }
        return null;
    }

    static RecyclerView list(MainActivity main) {
        RecyclerView list = (RecyclerView) contactsView(main).findViewById(R.id.rvContacts);
        // An exact 480 by 2000 pixel measure and layout lays out every row, so getChildCount
        // covers the whole list.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /** The names the list shows, top to bottom. */
    static List<String> names(MainActivity main) {
        RecyclerView list = list(main);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.tvContactName)).getText().toString());
        }
        return out;
    }

    static View row(MainActivity main, String name) {
        RecyclerView list = list(main);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Returns null when no row shows that name.
            if (((TextView) row.findViewById(R.id.tvContactName)).getText().toString().equals(name)) return row;
        }
        return null;
    }

    static void pick(int choice) {
        AppTestSupport.idle();
        // The item is clicked with a view from the dialog's own adapter, with that position and
        // id.
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getAdapter().getView(choice, null, choices), choice, choice);
        AppTestSupport.idle();
    }

    /** The phone's contacts: answers the fragment's queries from tables whose columns carry the contract's names. */
    public static class PhoneContactsProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so each provider instance starts empty.
            db = SQLiteDatabase.create(null);
            // Columns carry the contract's names, so the projections and selections the app passes
            // work unchanged.
            db.execSQL("CREATE TABLE contacts (" + Contacts._ID + " INTEGER PRIMARY KEY, " + Contacts.LOOKUP_KEY + " TEXT, "
                    + Contacts.DISPLAY_NAME + " TEXT, " + Contacts.PHOTO_THUMBNAIL_URI + " TEXT, "
                    + Contacts.SORT_KEY_PRIMARY + " TEXT, " + Contacts.IN_VISIBLE_GROUP + " INTEGER)");
            db.execSQL("CREATE TABLE phones (" + Phone.CONTACT_ID + " INTEGER, " + Phone.NUMBER + " TEXT, " + Phone.TYPE + " INTEGER)");
            return true;
        }

        void addPerson(String name, String mobile) {
            ContentValues person = new ContentValues();
            person.put(Contacts.LOOKUP_KEY, name);
            person.put(Contacts.DISPLAY_NAME, name);
            person.put(Contacts.SORT_KEY_PRIMARY, name);
            person.put(Contacts.IN_VISIBLE_GROUP, 1);
            ContentValues phone = new ContentValues();
            // The row id that insert returns becomes the phone row's CONTACT_ID, which ties the
            // number to its person.
            phone.put(Phone.CONTACT_ID, db.insert("contacts", null, person));
            phone.put(Phone.NUMBER, mobile);
            phone.put(Phone.TYPE, Phone.TYPE_MOBILE);
            db.insert("phones", null, phone);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Contacts.CONTENT_URI reads the contacts table; any other URI reads the phones table.
            String table = uri.equals(Contacts.CONTENT_URI) ? "contacts" : "phones";
            return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
