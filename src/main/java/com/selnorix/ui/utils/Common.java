/*
 * Groups stateless static helpers that share nothing between calls. They check the network and
 * offer the wireless settings screen, and turn phone numbers stored in email form or entered with
 * a country code into the national number used for lookups. They find a contact in the local
 * contacts database by number ending, and give folder paths under a Selnorix directory on external
 * storage, creating the folders on each call. They also write, copy and size files, and format
 * times as text for lists and chats.
 */
package com.selnorix.ui.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.format.DateUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.selnorix.data.model.SelnorixContactsOnline;
import com.selnorix.ui.fragments.contacts.db.ContactsDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Common {

    public static boolean hasInternetConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // With no active network the manager returns null, which counts as no connection.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void showNetDisabledAlertToUser(final Context context) {
        // The dialog cannot be dismissed by back or an outside tap; the user must choose Settings
        // or Cancel.
        new AlertDialog.Builder(context)
                .setMessage("Your internet connection is disabled. Would you like to enable it?")
                .setCancelable(false)
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    // "0<national number>@mail.example" gives "0<national number>"
    public static String readPhoneNumberFromEmail(String email) {
        // A string without '@' comes back whole. The email must not be null.
        return email.split("@")[0];
    }

    // The number read backwards from start: ordered by this index, startAt(a number) reaches
    // first the stored numbers that end with it.
    public static String convertToPhoneIndex(String phoneNumber, int start) {
        // For example, "0123456789" with start 1 gives "987654321", since the first start
        // characters are dropped before reversing.
        return new StringBuilder(phoneNumber.substring(start)).reverse().toString();
    }

    // "+15551234567" gives "5551234567", the national number that sign-up stores; null when the
    // number cannot be parsed.
    public static String checkForCountryCode(String phoneNumber) {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        try {
            // With no default region, parsing succeeds only for numbers written with a leading '+'
            // and country code. A number such as "0123456789" throws, and the method returns null.
            return phoneNumberUtil.getNationalSignificantNumber(phoneNumberUtil.parse(phoneNumber, null));
        } catch (NumberParseException e) {
            return null;
        }
    }

    public static String removeFirstCharacter(String text) {
        // For example, "0123" gives "123". The text must hold at least one character.
        return text.substring(1);
    }

    public static boolean isAlpha(String name) {
        // True only for one or more letters of any script or spaces, so a name with digits or
        // punctuation fails, and so does an empty one.
        return name.matches("[\\p{L} ]+");
    }

    // The contact saved by ContactsFragment whose number ends with the given one, or null.
    public static SelnorixContactsOnline contactDetail(Context context, String number) {
        SelnorixContactsOnline contact = null;
        ContactsDatabase db = new ContactsDatabase(context);
        Cursor c = db.getContactDetails();
        if (c != null) {
            // The loop stops at the first match in cursor order, so with several matching rows the
            // earliest wins.
            while (contact == null && c.moveToNext()) {
                String contactNumber = c.getString(c.getColumnIndex(ContactsDatabase.CONTACT_NUMBER));
                // Matching on the ending lets a stored "0123456789" match a national number
                // "123456789" from checkForCountryCode.
                if (contactNumber.endsWith(number)) {
                    contact = new SelnorixContactsOnline(c.getString(c.getColumnIndex(ContactsDatabase.CONTACT_NAME)),
                            contactNumber, c.getString(c.getColumnIndex(ContactsDatabase.CONTACT_NUMBER_TYPE)));
                }
            }
            // The cursor and the database are both closed before returning, found or not.
            c.close();
        }
        db.close();
        return contact;
    }

    // Folders
    private static String getSelnorixPath(String folder) {
        // Every call runs mkdirs, which creates the folder and any missing parents, so callers can
        // write into the returned path at once.
        File dir = new File(Environment.getExternalStorageDirectory(), "Selnorix/" + folder);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getProfilePhotosPath() {
        return getSelnorixPath("ProfilePhotos");
    }

    public static String getCoverPicsPath() {
        return getSelnorixPath("CoverPhotos");
    }

    public static String getChatImagesPath() {
        return getSelnorixPath("Media/Images");
    }

    public static String getSentChatImagesPath() {
        return getSelnorixPath("Media/Images/Sent");
    }

    public static String getChatAudioPath() {
        return getSelnorixPath("Media/Audio");
    }

    public static String getSentChatAudioPath() {
        return getSelnorixPath("Media/Audio/Sent");
    }

    public static String getChatDocumentsPath() {
        return getSelnorixPath("Media/Documents");
    }

    public static String getSentChatDocumentsPath() {
        return getSelnorixPath("Media/Documents/Sent");
    }

    // Files
    public static String getRealPathFromURI(Uri uri, Context context) {
        // Asks the content provider for the file system path column of the Uri.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            // file:// Uris have no provider
            return uri.getPath();
        }
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        cursor.close();
        return path;
    }

    // Writes the bitmap to a jpg in the app's cache and returns its Uri.
    public static Uri getImageUriFromBitmap(Context context, Bitmap bitmap) {
        // The file name carries the current time in milliseconds, so each call writes a new cache
        // file.
        File file = new File(context.getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality 100 keeps the most detail, at the cost of a larger file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Uri.fromFile(file);
    }

    public static void saveImageToSelnorixDirForReceivedImages(Bitmap bitmap, String imageName) {
        try {
            // The image goes into the received chat images folder under the given name. An
            // existing file with that name is overwritten.
            FileOutputStream out = new FileOutputStream(new File(getChatImagesPath(), imageName));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static long getFileSizeInKb(File file) {
        // This rounds down, so a file under 1024 bytes gives 0.
        return file.length() / 1024;
    }

    // "350 KB" (rounded up) or "1.2 MB"; chat messages store it before a comma, so no comma in it.
    public static String getFileSize(File file) {
        // Adding 1023 rounds up, so 1 byte gives "1 KB". For example, 1,258,291 bytes gives kb =
        // 1229, which is at least 1024, so 1229 / 1024 formats as "1.2 MB". Locale.US keeps the
        // decimal mark a point.
        long kb = (file.length() + 1023) / 1024;
        if (kb < 1024) {
            return kb + " KB";
        }
        return String.format(Locale.US, "%.1f MB", kb / 1024f);
    }

    public static void copyFile(File src, File dst) throws IOException {
        FileChannel in = new FileInputStream(src).getChannel();
        FileChannel out = new FileOutputStream(dst).getChannel();
        // The whole file is handed to the output channel from position 0, without copying through
        // a buffer here.
        in.transferTo(0, in.size(), out);
        in.close();
        out.close();
    }

    public static void copyImageFile(File src, File dst) throws IOException {
        copyFile(src, dst);
    }

    public static void deleteFile(Context context, File file) {
        file.delete();
    }

    // Dates
    public static String formatDate(String format, Date date) {
        // A fresh SimpleDateFormat is made per call. Instances are not thread safe, so none is
        // shared.
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

    // "10/03/2024", to tell whether two times fall on the same day
    public static String getDateString(long time) {
        // Day, month and year in the default time zone. Two times compare equal only on the same
        // calendar day.
        return formatDate("dd/MM/yyyy", new Date(time));
    }

    // "3:45 PM"
    public static String getUserTime(long time) {
        return formatDate("h:mm a", new Date(time));
    }

    // "Today", "Yesterday" or "10 Mar 2024"
    public static String getUserFriendlyDate(Context context, long time) {
        return getFriendlyDate(time, "d MMM yyyy");
    }

    // "Today", "Yesterday" or "10 March 2024"
    public static String getUserFriendlyDateForChat(Context context, long time) {
        return getFriendlyDate(time, "d MMMM yyyy");
    }

    private static String getFriendlyDate(long time, String format) {
        long now = System.currentTimeMillis();
        // Calendar days are compared, not a 24 hour window. For example, a message at 23:59 seen
        // at 00:01 gives "Yesterday", not "Today".
        if (getDateString(time).equals(getDateString(now))) {
            return "Today";
        } else if (getDateString(time).equals(getDateString(now - DateUtils.DAY_IN_MILLIS))) {
            return "Yesterday";
        }
        return formatDate(format, new Date(time));
    }

    // "5 minutes ago", "2 days ago"
    public static String getTimeAgo(long time) {
        // With MINUTE_IN_MILLIS as the smallest unit, spans are never counted in seconds, and the
        // wording comes from the platform in the device language.
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    // "In 3 days" for a time ahead (the same relative form as getTimeAgo)
    public static String getTimeInfront(long time) {
        return getTimeAgo(time);
    }
}
