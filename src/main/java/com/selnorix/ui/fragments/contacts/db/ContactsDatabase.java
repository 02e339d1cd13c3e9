/*
 * Stores contacts and current chats in two SQLite tables of one local database. Contacts are added
 * row by row through insert, and current chats are added the same way. A chat's last message is
 * then changed by matching its user uid. Query methods return Cursors in _id order for the caller
 * to read and close, or null if the query threw. Every method reopens the helper's database into
 * the shared database field before working. The insert, update and query methods catch and print
 * exceptions, while the count, delete, clear and drop methods let them propagate.
 */
package com.selnorix.ui.fragments.contacts.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selnorix.data.model.SelnorixContacts;

public class ContactsDatabase extends SQLiteOpenHelper {

    /**
     * "_id" is the key column in both tables, which is the name Android's cursor adapters expect.
     */
    public static final String KEY_ID = "_id";
    public static final String CC_KEY_ID = "_id";
    public static final String CONTACT_NAME = "contact_name";
    public static final String CONTACT_NUMBER = "contact_number";
    public static final String CONTACT_UID = "contact_uid";
    public static final String CONTACT_NUMBER_TYPE = "contact_number_type";
    public static final String CONTACT_CREATED_AT = "contact_created_at";
    public static final String CONTACT_STATUS = "contact_status";
    public static final String CONTACT_EMAIL = "contact_email";
    public static final String CONTACT_PP_LAST_UPDATE = "contact_pp_last_update";
    public static final String CC_NAME = "cc_user_name";
    public static final String CC_NUMBER = "cc_user_number";
    public static final String CC_USER_UID = "cc_user_uid";
    public static final String CC_USER_CREATED_AT = "cc_user_created_at";
    public static final String CC_USER_EMAIL = "cc_user_email";
    public static final String CC_USER_LAST_MESSAGE = "cc_user_last_message";
    public static final String CC_USER_LIST_POS = "cc_user_list_pos";
    private static final String CONTACTS_TABLE_NAME = "contacts_table";
    private static final String CURRENT_CHATS_TABLE_NAME = "current_chats_table";
    private static final String DATABASE_NAME = "_myContactsdb";
    /**
     * Raising this makes onUpgrade drop both tables and rebuild them empty.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Every chat column, including creation time and list position, is declared VARCHAR, which
     * SQLite stores with text affinity.
     */
    private static final String CREATE_CC_TABLE =
            "CREATE TABLE " + CURRENT_CHATS_TABLE_NAME + " ( "
                    + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + CC_NAME
                    + " VARCHAR,"
                    + CC_NUMBER
                    + " VARCHAR,"
                    + CC_USER_UID
                    + " VARCHAR,"
                    + CC_USER_CREATED_AT
                    + " VARCHAR,"
                    + CC_USER_EMAIL
                    + " VARCHAR,"
                    + CC_USER_LAST_MESSAGE
                    + " VARCHAR,"
                    + CC_USER_LIST_POS
                    + " VARCHAR" + " );";
    /**
     * The column list starts with _id, which the primary key already makes unique, so this index
     * cannot reject a row on its own.
     */
    private static final String CREATE_INIQUE_INDEX_FOR_CC = "CREATE UNIQUE INDEX cc_user_number ON "
            + CURRENT_CHATS_TABLE_NAME + " ("
            + CC_KEY_ID
            + "," + CC_NAME
            + " VARCHAR,"
            + CC_NUMBER
            + " VARCHAR,"
            + CC_USER_UID
            + " VARCHAR,"
            + CC_USER_CREATED_AT
            + " VARCHAR,"
            + CC_USER_LAST_MESSAGE
            + " VARCHAR,"
            + CC_USER_LIST_POS
            + " VARCHAR );";
    private static final String CREATE_CONTACTS_TABLE =
            "CREATE TABLE " + CONTACTS_TABLE_NAME + " ( " + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + CONTACT_NAME
                    + " TEXT," + CONTACT_NUMBER + " TEXT," + CONTACT_UID + " TEXT," + CONTACT_NUMBER_TYPE + " TEXT," + CONTACT_CREATED_AT +
                    " TEXT," + CONTACT_EMAIL + " TEXT," + CONTACT_PP_LAST_UPDATE + " TEXT," + CONTACT_STATUS + " TEXT" + " );";
    /**
     * Also includes the unique _id, so inserting the same contact twice adds a second row rather
     * than failing.
     */
    private static final String CREATE_INIQUE_INDEX = "CREATE UNIQUE INDEX contact_number ON " + CONTACTS_TABLE_NAME + " (" + KEY_ID
            + "," + CONTACT_NAME + "," + CONTACT_NUMBER + "," + CONTACT_UID + "," + CONTACT_NUMBER_TYPE + "," + CONTACT_CREATED_AT
            + "," + CONTACT_EMAIL + "," + CONTACT_PP_LAST_UPDATE + "," + CONTACT_STATUS + " );";
    /**
     * Overwritten by each method with the helper's database; SQLiteOpenHelper returns its cached
     * instance, and nothing here closes it.
     */
    private SQLiteDatabase database;

    public ContactsDatabase(Context context) {
        // Passing null selects the default cursor factory.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Create contacts and current chats tables
        db.execSQL(CREATE_CONTACTS_TABLE);
        // Runs outside any try block, so an exception here leaves onCreate before the chats table
        // is made.
        db.execSQL(CREATE_INIQUE_INDEX);

        db.execSQL(CREATE_CC_TABLE);

        try {
            // Any exception from building this index is printed and onCreate still completes, so
            // the chats table exists with or without the index.
            db.execSQL(CREATE_INIQUE_INDEX_FOR_CC);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // All stored rows are lost on upgrade; SQLite drops each table's indexes with it, and
        // onCreate then rebuilds both.
        db.execSQL("DROP TABLE IF EXISTS " + CONTACTS_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + CURRENT_CHATS_TABLE_NAME);

        onCreate(db);

    }

    /**
     * The parameter order differs from the column order, with number type before uid, so callers
     * must match this signature exactly.
     */
    public void setContactDetails(String contactName, String contactNumber, String contactNumberType, String contactUid,
                                  String createdAt, String userEmail, String lastUpdateProfilePic, String status) {
        try {

            database = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(CONTACT_NAME, contactName); //These Fields should be your String values of actual column names
            cv.put(CONTACT_NUMBER, contactNumber);
            cv.put(CONTACT_UID, contactUid);

            cv.put(CONTACT_NUMBER_TYPE, contactNumberType);
            cv.put(CONTACT_CREATED_AT, createdAt);
            cv.put(CONTACT_EMAIL, userEmail);
            cv.put(CONTACT_PP_LAST_UPDATE, lastUpdateProfilePic);
            cv.put(CONTACT_STATUS, status);

            // insert returns -1 on a constraint or SQL error instead of throwing, and that result
            // is not checked, so a failed insert is silent.
            database.insert(CONTACTS_TABLE_NAME, null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call adds a new row; nothing here looks for an existing row with the same uid.
     */
    public void setCurrentChatDetails(String cc_name, String cc_number, String cc_user_uid, String cc_user_created_at, String
            cc_user_email, String cc_user_last_message, String cc_user_list_pos) {
        try {

            database = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(CC_NAME, cc_name); //These Fields should be your String values of actual column names
            cv.put(CC_NUMBER, cc_number);
            cv.put(CC_USER_UID, cc_user_uid);
            cv.put(CC_USER_CREATED_AT, cc_user_created_at);
            cv.put(CC_USER_EMAIL, cc_user_email);
            cv.put(CC_USER_LAST_MESSAGE, cc_user_last_message);
            cv.put(CC_USER_LIST_POS, cc_user_list_pos);

            database.insert(CURRENT_CHATS_TABLE_NAME, null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateCurrentChatDetails(String cc_name, String cc_number, String cc_uid, String cc_user_created_at,
                                         String cc_user_email, String cc_user_last_message, String cc_user_list_pos) {
        try {

            database = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(CC_NAME, cc_name); //These Fields should be your String values of actual column names
            cv.put(CC_NUMBER, cc_number);
            cv.put(CC_USER_UID, cc_uid);
            cv.put(CC_USER_CREATED_AT, cc_user_created_at);
            cv.put(CC_USER_EMAIL, cc_user_email);
            cv.put(CC_USER_LAST_MESSAGE, cc_user_last_message);
            cv.put(CC_USER_LIST_POS, cc_user_list_pos);

            // Changes the last message of every row whose uid matches; if no row matches, nothing
            // is changed and no row is inserted.
            String sql = "UPDATE " + CURRENT_CHATS_TABLE_NAME + " SET " + CC_USER_LAST_MESSAGE + "=?" +
                    " WHERE " + CC_USER_UID + "=?";

            // The bound values follow the placeholder order, with the message first and the uid
            // second.
            database.execSQL(sql, new Object[]{cc_user_last_message, cc_uid});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns all contact rows in insertion order; the caller owns the Cursor and must close it,
     * and must also handle a null return.
     */
    public Cursor getContactDetails() {
        Cursor c = null;
        try {
            database = this.getReadableDatabase();
            String[] columns = {
                    KEY_ID, CONTACT_NAME, CONTACT_NUMBER, CONTACT_UID, CONTACT_NUMBER_TYPE, CONTACT_CREATED_AT, CONTACT_EMAIL,
                    CONTACT_PP_LAST_UPDATE, CONTACT_STATUS
            };
            c = database.query(CONTACTS_TABLE_NAME, columns, null, null, null, null, KEY_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }

    /**
     * Same contract as getContactDetails, applied to the chats table.
     */
    public Cursor getCCUserDetails() {
        Cursor c = null;
        try {
            database = this.getReadableDatabase();
            String[] columns = {CC_KEY_ID, CC_NAME, CC_NUMBER, CC_USER_UID, CC_USER_CREATED_AT, CC_USER_EMAIL, CC_USER_LAST_MESSAGE, CC_USER_LIST_POS};
            c = database.query(CURRENT_CHATS_TABLE_NAME, columns, null, null, null, null, CC_KEY_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }

    /**
     * args must hold exactly one value for the single placeholder; the Cursor holds one row per
     * exact name match and is empty when there are none.
     */
    public Cursor getContactName(String[] args) {

        Cursor cursor = null;

        try {
            database = this.getReadableDatabase();
            String query = "SELECT " + CONTACT_NAME + " FROM " + CONTACTS_TABLE_NAME + " WHERE " + CONTACT_NAME
                    + " =?";
            cursor = database.rawQuery(query, args);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cursor;
    }

    /**
     * Returns the cc_user_uid column of chat rows whose cc_user_name equals the single argument.
     */
    public Cursor getCCUserName(String[] args) {

        Cursor cursor = null;

        try {
            database = this.getReadableDatabase();
            String query = "SELECT " + CC_USER_UID + " FROM " + CURRENT_CHATS_TABLE_NAME + " WHERE " + CC_NAME
                    + " =?";
            cursor = database.rawQuery(query, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * count(*) always yields exactly one row, so moveToFirst succeeds and the count is 0 for an
     * empty table.
     */
    public boolean isEmptyContacts() {
        this.database = this.getWritableDatabase();
        String count = "SELECT count(*) FROM " + CONTACTS_TABLE_NAME;
        Cursor mcursor = this.database.rawQuery(count, null);
        mcursor.moveToFirst();
        int icount = mcursor.getInt(0);
        mcursor.close();

        if (icount > 0) {
            return false;
        } else {
            return true;
        }
    }

    public boolean isEmptyCurrentChats() {
        this.database = this.getWritableDatabase();
        String count = "SELECT count(*) FROM " + CURRENT_CHATS_TABLE_NAME;
        Cursor mcursor = this.database.rawQuery(count, null);
        mcursor.moveToFirst();
        int icount = mcursor.getInt(0);
        mcursor.close();

        if (icount > 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Deletes every contact row but keeps the table and its index, just as clearContactsTable
     * does.
     */
    public void removeAll() {
        database = this.getWritableDatabase();
        String query = "delete from " + CONTACTS_TABLE_NAME;
        database.execSQL(query);
    }

    /**
     * Matches on name only, so two contacts both named "Ann" with different numbers are both
     * removed.
     */
    public void deleteContact(SelnorixContacts contact) {
        database = this.getWritableDatabase();
        database.delete(CONTACTS_TABLE_NAME, CONTACT_NAME + " = ?", new String[]{contact.getContactName()});
    }

    public void clearContactsTable() {
        database = this.getWritableDatabase();

        String deleteQuery = "DELETE FROM " + CONTACTS_TABLE_NAME;
        database.execSQL(deleteQuery);
    }

    public void clearCurrentChatsTable() {
        database = this.getWritableDatabase();

        String deleteQuery = "DELETE FROM " + CURRENT_CHATS_TABLE_NAME;
        database.execSQL(deleteQuery);
    }

    /**
     * Drops only the contacts table; because the version stays the same, the helper does not run
     * onCreate again, so contact inserts and queries fail until the table is recreated.
     */
    public void dropContactsTable() {
        String sql = "DROP TABLE IF EXISTS contacts_table";
        database = this.getWritableDatabase();
        database.execSQL(sql);
    }
}
