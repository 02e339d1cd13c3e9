/*
 * Builds a contact list of device contacts that have an account, and lets the user filter it by
 * name. A swipe-to-refresh runs the pipeline: it checks the permission and clears the local table,
 * then getAllContacts reads the signed-in user's record. readContact walks the device contacts on
 * a worker thread, and getContactDetail fetches each mobile number. checkPhoneNumber looks the
 * number up in the Firebase "phoneNumbers" index, and addNumber confirms the match, saves it to
 * ContactsDatabase and calls refresh. refresh reruns init, which rebuilds the adapter from
 * getDataFromDb. The fields view, contactsList, contactAdapter, mCurrentUserUid and prefs are
 * shared by these steps, so onCreateView must run first.
 */
package com.selnorix.ui.fragments.contacts;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.selnorix.R;
import com.selnorix.data.model.SelnorixContacts;
import com.selnorix.data.model.PhoneContacts;
import com.selnorix.data.model.PhoneNumberIndex;
import com.selnorix.data.model.User;
import com.selnorix.ui.fragments.contacts.db.ContactsDatabase;
import com.selnorix.ui.utils.Common;
import com.selnorix.ui.utils.Utils;
import com.selnorix.ui.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class ContactsFragment extends Fragment implements android.support.v7.widget.SearchView.OnQueryTextListener, View.OnAttachStateChangeListener {
    private RecyclerView rvContacts;
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult acts only when it gets
     * this value back.
     */
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;
    private ContactsListAdapter contactAdapter;
    private String TAG = ContactsFragment.class.getSimpleName();
    private FirebaseDatabase database;
    private DatabaseReference phoneNumberTableRef, myRef;
    /**
     * Stays null when no user is signed in, yet getAllContacts and getDataFromDb both use it.
     */
    private String mCurrentUserUid;
    /**
     * Replaced with a new list on every getDataFromDb call; the search filter reads whichever list
     * is current.
     */
    private List<SelnorixContacts> contactsList;
    private SharedPreferences prefs;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Set true by a swipe and never reset in this class, so after the first swipe every
     * getDataFromDb call also stops the refresh spinner.
     */
    private Boolean isRefreshing = false;

    private TextView loadingTv;
    private ProgressBar pbLoading;
    private Utils utils;
    private View view;

    private RelativeLayout baseLayout;
    private ImageView refreshPopup;

    private int defaultViewHeight;

    private int previousFingerPosition = 0;
    private int baseLayoutPosition = 0;
    private boolean isClosing = false;
    private boolean isScrollingUp = false;
    private boolean isScrollingDown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Required for this fragment to receive onCreateOptionsMenu and onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept in a field because init looks up child views through it, and showListLoadedSnack
        // shows its notice from it, after onCreateView returns.
        view = inflater.inflate(R.layout.fragment_contacts, container, false);
        baseLayout = (RelativeLayout) view.findViewById(R.id.base_popup_layout);

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser user = mAuth.getCurrentUser();

        if (user != null) {
            mCurrentUserUid = user.getUid();
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());


        // Must run after prefs and mCurrentUserUid are set, because getDataFromDb inside init
        // reads both.
        init();
        return view;
    }

    /**
     * Looks up the views, creates the Firebase references and registers the refresh listener. It
     * also builds a new adapter from the local table. It runs from onCreateView, from refresh
     * after every matched contact and at the end of each walk of the device contacts, and when
     * the search view detaches, so each call replaces the adapter and the listener.
     */
    public void init() {

        rvContacts = (RecyclerView) view.findViewById(R.id.rvContacts);
        refreshPopup = (ImageView) view.findViewById(R.id.refresh_popup);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        loadingTv = (TextView) view.findViewById(R.id.loading_text);
        database = FirebaseDatabase.getInstance();
        myRef = database.getReference("users");
        phoneNumberTableRef = database.getReference("phoneNumbers");
        utils = new Utils(getActivity());

        // Final because the refresh listener below captures it to clear the table on each swipe.
        final ContactsDatabase db = new ContactsDatabase(getActivity());
        // Check if Local Contacts database is empty
        if (db.isEmptyContacts()) {
            loadingTv.setVisibility(View.VISIBLE);
        } else {
            loadingTv.setVisibility(View.GONE);
        }

        // Set Swipe To Refresh Layout settings
        mSwipeRefreshLayout.setColorSchemeResources(R.color.selnorix_blue,
                R.color.primary, R.color.blue_700);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                isRefreshing = true;
                try {
                    // Get All Phone contacts
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity().checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACTS);
                    } else {
                        try {
                            // Emptying the table first means the matches that follow are saved
                            // again from scratch. If the clear fails, the error is printed and
                            // loading still goes ahead.
                            db.clearContactsTable();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        getAllContacts();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Create Contact List Adapter
        contactAdapter = new ContactsListAdapter(getDataFromDb(), getActivity());
        rvContacts.setHasFixedSize(true);
        // Set Linear Layout Manager
        WrapContentLinearLayoutManager mLinearLayoutManager = new WrapContentLinearLayoutManager(getActivity());
        rvContacts.setLayoutManager(mLinearLayoutManager);
        rvContacts.setAdapter(contactAdapter);
    }


    /**
     * Reads users/<uid>/information once and hands the resulting User to readContact. The
     * phoneContacts list is created here and shared by every later callback in the chain.
     */
    private void getAllContacts() {

        final List<PhoneContacts> phoneContacts = new ArrayList<>();

        myRef.child(mCurrentUserUid).child("information").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                User user = dataSnapshot.getValue(User.class);
                readContact(user, phoneContacts);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void readContact(final User user, final List<PhoneContacts> phoneContacts) {

        // Queries the contacts provider on a new thread, issuing one extra query per contact, so
        // the main thread does not wait on that work.
        Thread thread = new Thread() {
            @Override
            public void run() {
                Cursor phones = null;
                // Checks the permission again, because the thread can run after it has been
                // revoked; without it the cursor stays null and nothing is read.
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    phones = getActivity().getContentResolver().query(ContactsQuery.CONTENT_URI,
                            ContactsQuery.PROJECTION,
                            ContactsQuery.SELECTION,
                            null,
                            ContactsQuery.SORT_ORDER);
                }
                if (phones != null) {
                    // Each row is one visible contact with a non-empty name; getContactDetail runs
                    // a second query for that contact's mobile number.
                    while (phones.moveToNext()) {
                        final PhoneContacts contact = getContactDetail(phones);

                        // Skips contacts that have no mobile row (null result) or whose number
                        // held no digits.
                        if (contact != null && contact.contactNumber.length() != 0) {
                            checkPhoneNumber(user, phoneContacts, contact);
                        }
                    }
                    phones.close();
                }
                // Rebuilds the list from the table once the walk is over, which also stops the
                // spinner when no contact matched.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }
        };

        thread.start();
    }

    /**
     * Builds a lookup key from the contact's number and queries the index ordered by phoneIndex,
     * starting at that key and taking one child. That returns the nearest entry at or after the
     * key, which need not be the same number, so addNumber makes the final comparison.
     */
    private void checkPhoneNumber(final User user, final List<PhoneContacts> contacts, final PhoneContacts contact) {

        String formattedPNumber;

        // Numbers from getContactDetail hold only digits, so they always take the else branch,
        // where a "+" is prefixed before formatting.
        if (contact.contactNumber.contains("+")) {
            formattedPNumber = Common.checkForCountryCode(contact.contactNumber);
        } else {
            formattedPNumber = Common.checkForCountryCode("+" + contact.contactNumber);
        }

        String finalNumber;
        // A non-null formatting result is prefixed with "0"; a null result falls back to the raw
        // digit string.
        if (formattedPNumber != null) {
            finalNumber = "0" + formattedPNumber;
        } else {
            finalNumber = contact.contactNumber;
        }

        Log.e(TAG, "OriginalNumber = " + contact.contactNumber + ", final numeber = " + finalNumber + ", formatted number = " + formattedPNumber);
        final String finalNumberValue = finalNumber;

        final Query phoneIndexQuery = phoneNumberTableRef.orderByChild("phoneIndex")
                .startAt(Common.convertToPhoneIndex(finalNumber.replaceAll("\\+-", ""), 0))
                .limitToFirst(1);
        phoneIndexQuery.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // One answer ends the lookup; a listener left on the index would answer again on
                // later index changes, even after the screen has gone.
                phoneIndexQuery.removeEventListener(this);
                // The index entry supplies the account uid and its phoneNumber; a second one-shot
                // read then loads that account's profile.
                final PhoneNumberIndex numberIndex = dataSnapshot.getValue(PhoneNumberIndex.class);
                myRef.child(numberIndex.uid).child("information").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        Log.e(TAG, "number from phone = " + contact.contactNumber + ", number from net = " + numberIndex.phoneNumber);
                        User contactUser = dataSnapshot.getValue(User.class);
                        // Status is copied from its own child onto the User, so a profile with no
                        // status child keeps whatever value the mapped User holds.
                        if (dataSnapshot.hasChild("status")) {
                            contactUser.setStatus(dataSnapshot.child("status").getValue().toString());
                        }


                        // The contact's number is replaced by the prefixed lookup number unless
                        // the index number equals the current user's email field; that value then
                        // goes into the suffix comparison.
                        if (!numberIndex.phoneNumber.equals(user.getEmail())) {
                            contact.contactNumber = finalNumberValue;
                        }
                        addNumber(contacts, contact, numberIndex, contactUser);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }

            // Only onChildAdded does any work; changes, removals, moves and cancellations are
            // ignored.
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Returns the contact's first mobile row as a PhoneContacts, or null when there is no mobile
     * row or the fragment is no longer added.
     */
    private PhoneContacts getContactDetail(Cursor phone) {
        Cursor cursor = getActivity().getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + phone.getString(ContactsQuery.ID)
                        + " AND " + ContactsContract.CommonDataKinds.Phone.TYPE + " = " + ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE,
                null, null
        );

        PhoneContacts contact = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String name = phone.getString(ContactsQuery.DISPLAY_NAME);

                // Get phone number and keep only its digits
                String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                // Strips every non-digit, e.g. "+1 (555) 123-4567" becomes "15551234567".
                phoneNumber = phoneNumber.replaceAll("[\\D]", "");

                // one type is TYPE_MOBILE
                int type = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                // The selection above admits only TYPE_MOBILE rows, so rows from this query get
                // R.string.mobile; the other cases only label types this query never returns.
                int typeLabelResource;
                switch (type) {
                    case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                        typeLabelResource = R.string.home;
                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                        typeLabelResource = R.string.mobile;
                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                        typeLabelResource = R.string.work;
                        break;
                    default:
                        typeLabelResource = R.string.unknown;
                        break;
                }

                // getResources throws once the fragment is detached, and this runs on the worker
                // thread that can outlive it.
                if (isAdded()) {
                    contact = new PhoneContacts(name, phoneNumber, getResources().getString(typeLabelResource));
                }
            }

            cursor.close();
        }
        return contact;
    }

    /**
     * Treats the two numbers as a match when the shorter one is a suffix of the longer one. For
     * example, index "15551234567" (11 digits) against contact "5551234567" (10 digits) gives i =
     * 1, and substring(1) equals the contact number. With i negative, the contact number is
     * trimmed instead; Math.abs turns i into a valid start index.
     */
    private void addNumber(List<PhoneContacts> contacts, PhoneContacts contact, PhoneNumberIndex numberIndex, User user) {

        boolean numbersMatch;
        // Avoid Crashes when numbers with different length are added in the database
        int i = numberIndex.phoneNumber.length() - contact.contactNumber.length();
        if (i >= 0)
            numbersMatch = numberIndex.phoneNumber.substring(Math.abs(i)).equals(contact.contactNumber);
        else
            numbersMatch = numberIndex.phoneNumber.equals(contact.contactNumber.substring(Math.abs(i)));

        if (numbersMatch) {
            // On a match, the contact takes its number, uid and creation time from the index
            // entry; createdAt is stored as a string.
            contact.contactNumber = numberIndex.phoneNumber;
            contact.contactUid = numberIndex.uid;
            contact.userEmail = numberIndex.phoneNumber + "@mail.example";
            contact.createdAt = String.valueOf(numberIndex.createdAt);

            // Clean Up Phone Number before saved into the local database
            String formattedContactNumber = contact.getContactNumber().replaceAll("[+.()^-]","").replace(" ","");
            // Save contacts details to DB
            ContactsDatabase db = new ContactsDatabase(getActivity());

            // A row is written only when no row with the same contact name exists, so two contacts
            // sharing a name keep only the first.
            String[] args = new String[]{contact.contactName};
            Cursor c = db.getContactName(args);
            if (!(c!= null && c.moveToNext())){
                db.setContactDetails(contact.getContactName(),formattedContactNumber,contact.getNumberType(),contact.getContactUid(),contact.getCreatedAt(),contact.getUserEmail(), user.getLastUpdateProfilePic(), user.getStatus());
            }
            if (c != null) c.close();
            db.close();
            contacts.add(contact);

            // Rebuilds the whole list once per confirmed match, so the visible list grows as
            // lookups finish.
            refresh();
            getDataFromDb();
        }
    }


    /**
     * Stops the swipe spinner; getDataFromDb calls it on the UI thread.
     */
    void onItemsLoadComplete() {
        // Stop refresh animation
        mSwipeRefreshLayout.setRefreshing(false);
    }


    /**
     * Reads every saved row into a new contactsList, skipping the signed-in user's own number. An
     * exception partway through stops the loop but keeps the rows already added.
     */
    private List<SelnorixContacts> getDataFromDb() {
            contactsList = new ArrayList<>();
            ContactsDatabase db=new ContactsDatabase(getActivity());
            Cursor c=db.getContactDetails();
            if(c!=null){
                try{
                    if (c.moveToFirst()) {
                        do {
                            // Store Contacts Detail To list
                            int cNameIndex= c.getColumnIndex("contact_name");
                            String cNameText=c.getString(cNameIndex);
                            int cNumberIndex= c.getColumnIndex("contact_number");
                            String cNumberText=c.getString(cNumberIndex);
                            int cNumberTypeIndex= c.getColumnIndex("contact_number_type");
                            String cNumberTypeText=c.getString(cNumberTypeIndex);
                            int cNumberUidIndex= c.getColumnIndex("contact_uid");
                            String cNumberUidText=c.getString(cNumberUidIndex);
                            int cCreatedAtIndex= c.getColumnIndex("contact_created_at");
                            String cCreatedAtText=c.getString(cCreatedAtIndex);
                            int cUserEmailIndex= c.getColumnIndex("contact_email");
                            String cUserEmailText=c.getString(cUserEmailIndex);
                            int cProfilePicLastUpdateIndex= c.getColumnIndex("contact_pp_last_update");
                            String cProfilePicLastUpdateTxt=c.getString(cProfilePicLastUpdateIndex);
                            int cStatusIndex= c.getColumnIndex("contact_status");
                            String cStatusTxt=c.getString(cStatusIndex);

                            // The part of the stored email before "@" is treated as the user's own
                            // phone number, e.g. "15551234567@x" gives "15551234567". A missing
                            // preference makes email null, and the resulting exception ends the
                            // loop through the catch below.
                            String email = prefs.getString("mCurrentUserEmail", null);
                            String [] input = email.split("@");
                            String myPhone = input[0];
                            // The stored number is compared after removing + . ( ) ^ -, the same
                            // characters removed before saving.
                            if(!(cNumberText).replaceAll("[+.()^-]","").equals(myPhone)) {
                                SelnorixContacts o_contacts=new SelnorixContacts();
                                o_contacts.setContactName(cNameText);
                                o_contacts.setContactNumber(cNumberText);
                                o_contacts.setNumberType(cNumberTypeText);
                                o_contacts.setUid(cNumberUidText);
                                // contact_created_at must parse as a long; any other value throws
                                // and ends the loop.
                                o_contacts.setCreatedAt(Long.parseLong(cCreatedAtText));
                                o_contacts.setContactEmail(cUserEmailText);
                                o_contacts.setRecipientId(cNumberUidText);
                                o_contacts.setProfilePicLastUpdate(cProfilePicLastUpdateTxt);
                                o_contacts.setStatus(cStatusTxt);

                                // A row carrying the current user's uid feeds the adapter's
                                // current-user info; any other row gets its uid as the recipient
                                // id.
                                if(cNumberUidText.equals(mCurrentUserUid)){
                                    if(contactAdapter != null)
                                        contactAdapter.setCurrentUserInfo(cNumberUidText,cUserEmailText,Long.parseLong(cCreatedAtText));
                                }else{
                                    o_contacts.setRecipientId(cNumberUidText);
                                }

                                contactsList.add(o_contacts);
                            }
                        }while (c.moveToNext());
                    }
                }catch (Exception e){
                    Log.d(TAG,"Error while trying to get contacts from database "+e.getMessage());
                }
                finally {
                    // Closes the cursor and helper once the loop ends, whether or not it threw.
                    if (c!= null && !c.isClosed()){
                        c.close();
                        db.close();
                    }
                }
            }

        if(isRefreshing){
            // Posted to the UI thread so hiding the hint and stopping the spinner touch views on
            // their owning thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingTv.setVisibility(View.GONE);
                    onItemsLoadComplete();
                }
            });
        }
        db.close();
        return contactsList;
    }

    /**
     * Same as init: it re-reads the views and Firebase references and rebuilds the adapter from
     * the local table.
     */
    public void refresh(){
       init();
    }

    // Function after permission has been granted
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_READ_CONTACTS) {

            // grantResults can be empty when the request is interrupted; only an explicit grant
            // starts the contact read.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getAllContacts();
            } else {
                Toast.makeText(getActivity(), "Until you grant the permission, we canot display the names", Toast.LENGTH_SHORT).show();
                onItemsLoadComplete();
            }

        }
    }

    /**
     * Shows a long-duration notice with the app's blue background and white text.
     */
    public void showListLoadedSnack (){
        Snackbar snackbar = Snackbar
                .make(view, "Your contact list has been updated.", Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.selnorix_blue));
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.white));
        snackbar.show();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Filters case-insensitively by name substring over the current contactsList; an empty query
     * matches every contact.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        ArrayList<SelnorixContacts> newList = new ArrayList<>();
        for (SelnorixContacts selnorixContacts:contactsList){
            String title = selnorixContacts.getContactName().toLowerCase();
            if (title.contains(newText.toLowerCase())){
                newList.add(selnorixContacts);
            }

        }
        contactAdapter.setFilter(newList);
        return true ;
    }

    @Override
    public void onViewAttachedToWindow(View view) {

    }

    /**
     * Closing the search view detaches it, and this step empties both lists and reruns init to
     * restore the unfiltered list from the local table.
     */
    @Override
    public void onViewDetachedFromWindow(View view) {
        contactsList.clear();
        contactAdapter.contactList.clear();
        contactAdapter.notifyDataSetChanged();
        init();
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                android.support.v7.widget.SearchView searchView = (android.support.v7.widget.SearchView) MenuItemCompat.getActionView(item);
                // Registers this fragment both for query text and for detach, so closing search
                // triggers the reload above.
                searchView.setOnQueryTextListener(this);
                searchView.addOnAttachStateChangeListener(this);

                return true;
            default:
                // Returning false lets the activity or other fragments handle the item.
                return false;
        }
    }


    /**
     * Query definition for reading contacts from the system contacts provider.
     */
    public interface ContactsQuery {
        // Contact Information Query
        Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;

        /**
         * Sorts by SORT_KEY_PRIMARY when Utils.hasHoneycomb() is true, otherwise by DISPLAY_NAME.
         */
        @SuppressLint("InlinedApi")
        String SORT_ORDER = Utils.hasHoneycomb()
                ? ContactsContract.Contacts.SORT_KEY_PRIMARY
                : ContactsContract.Contacts.DISPLAY_NAME;

        /**
         * The fourth column falls back to _ID so the array keeps five entries and the fixed
         * indexes below stay valid.
         */
        @SuppressLint("InlinedApi")
        String[] PROJECTION = {
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.LOOKUP_KEY,
                ContactsContract.Contacts.DISPLAY_NAME,
                Utils.hasHoneycomb() ? ContactsContract.Contacts.PHOTO_THUMBNAIL_URI : ContactsContract.Contacts._ID,
                SORT_ORDER,
        };

        // Column positions in PROJECTION
        int ID = 0;
        /**
         * These indexes must follow the order of PROJECTION; getContactDetail reads ID and
         * DISPLAY_NAME by position.
         */
        int LOOKUP_KEY = 1;
        int DISPLAY_NAME = 2;
        int PHOTO_THUMBNAIL_DATA = 3;
        int SORT_KEY = 4;

        // Contact Information Selection
        @SuppressLint("InlinedApi")
        String SELECTION = buildSelection();

        /**
         * Admits only contacts with a non-empty display name that are in the visible group.
         */
        @SuppressLint("InlinedApi")
        private static String buildSelection() {
            StringBuilder builder = new StringBuilder();
            // Select only display names which have a non empty string value.
            builder.append(ContactsContract.Contacts.DISPLAY_NAME + "<>''");
            // Select only contacts visible in the default contacts view.
            builder.append(" AND " + ContactsContract.Contacts.IN_VISIBLE_GROUP + "=1");

            return builder.toString();
        }
    }
}
