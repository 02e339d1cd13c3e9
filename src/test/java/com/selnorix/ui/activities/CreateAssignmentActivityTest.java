/*
 * Robolectric tests for CreateAssignmentActivity, opened with a contact whose recipient id is B's
 * uid. Each test drives the screen as a user would: it types the title, picks the time and date
 * through the dialog fragments the activity shows, and taps the send button. It then reads the
 * app's database under assignments/<uidA>/sent, assignments/<uidB>/received and
 * users/<uidB>/newAssignments. The public static helpers aSendsB and key let other tests seed and
 * look up assignments in the same way.
 */
package com.selnorix.ui.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;
import android.widget.TextView;

import com.selnorix.AppTestSupport;
import com.selnorix.R;
import com.selnorix.data.model.SelnorixContacts;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CreateAssignmentActivityTest {

    /**
     * Phone numbers for the two accounts; the sent records are read under A's uid, so A is the
     * sender and B the recipient.
     */
    public static final String A = "+447700900001", B = "+447700900002";

    /**
     * Set anew by setUp for every test.
     */
    private String uidA, uidB;

    @Before
    public void setUp() throws Exception {
        // Reset comes first so each test starts from an empty store; B signs up before A, the same
        // order aSendsB uses.
        AppTestSupport.reset();
        uidB = AppTestSupport.signUp(B);
        uidA = AppTestSupport.signUp(A);
    }

    @Test
    public void sendsWithAndWithoutDueDateAndRefusesAOneLetterTitle() {
        // The recipient id is B's uid, so everything sent lands under B's received and
        // newAssignments paths.
        CreateAssignmentActivity activity = open(uidB);
        // Tomorrow at 21:30, built the same way the pickers are driven below; seconds and
        // milliseconds stay those of now, which is why the stored value is compared by whole
        // minutes.
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_MONTH, 1);
        due.set(Calendar.HOUR_OF_DAY, 21);
        due.set(Calendar.MINUTE, 30);

        type(activity, "Buy milk");
        // The time is picked before the date, and both must match `due` for the minute comparison
        // to hold.
        pickDueTime(activity, 21, 30);
        pickDueDate(activity, due);
        send(activity);

        assertEquals("Assignment sent successfully", snack(activity));
        // A successful send also empties the title field.
        assertEquals("", ((EditText) activity.findViewById(R.id.assignmentTitleEditText)).getText().toString());
        Map<String, Map<String, Object>> sent = sent(uidA);
        // Only one assignment has been sent so far, so the first key of the sent map is that one.
        String key = sent.keySet().iterator().next();
        Map<String, Object> assignment = sent.get(key);
        assertEquals("Buy milk", assignment.get("assignmentTitle"));
        assertEquals("pending", assignment.get("accepted"));
        // expiryDate is stored as a string of milliseconds; dividing both sides by 60000 drops
        // seconds and milliseconds, so for example 120000 and 179999 both give minute 2.
        assertEquals(due.getTimeInMillis() / 60000, Long.parseLong((String) assignment.get("expiryDate")) / 60000);
        // The same record, under the same key, is copied to the recipient's received list and to
        // their newAssignments.
        assertEquals(assignment, AppTestSupport.read("assignments/" + uidB + "/received/" + key));
        assertEquals(assignment, AppTestSupport.read("users/" + uidB + "/newAssignments/" + key));

        ((SwitchCompat) activity.findViewById(R.id.noDueDateSwitchCompat)).setChecked(true);
        // With the no-due-date switch on, the next send stores the literal "no due date" instead
        // of milliseconds.
        type(activity, "Call mom");
        send(activity);
        // There are now two sent entries, so the new one is found by its title rather than by
        // taking the first key.
        String momKey = key("assignments/" + uidA + "/sent", "Call mom");
        assertEquals("no due date", sent(uidA).get(momKey).get("expiryDate"));
        assertEquals(sent(uidA).get(momKey), AppTestSupport.read("users/" + uidB + "/newAssignments/" + momKey));

        // A one-letter title is refused with a snackbar, and neither the sent list nor
        // newAssignments grows past 2.
        type(activity, "X");
        send(activity);
        assertEquals("Assignment title is too short", snack(activity));
        assertEquals(2, sent(uidA).size());
        assertEquals(2, ((Map<?, ?>) AppTestSupport.read("users/" + uidB + "/newAssignments")).size());
    }

    @Test
    public void aPastDueDateGetsTheToastAndIsNotTaken() {
        CreateAssignmentActivity activity = open(uidB);
        TextView dueDate = activity.findViewById(R.id.newAssignmentDateEditText1);
        // The text before the pick, so the test can check that a refused date leaves the field
        // unchanged.
        String before = dueDate.getText().toString();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);

        pickDueDate(activity, yesterday);

        assertEquals("My time-machine is a bit rusty", ShadowToast.getTextOfLatestToast());
        assertEquals(before, dueDate.getText().toString());
    }

    /** Signs up B and A, and A sends B these assignments; returns {uidA, uidB}. */
    public static String[] aSendsB(String... titles) throws Exception {
        // Resets, then signs up in the same order as setUp, so A ends up sending to B.
        AppTestSupport.reset();
        String uidB = AppTestSupport.signUp(B);
        String uidA = AppTestSupport.signUp(A);
        send(uidB, titles);
        return new String[]{uidA, uidB};
    }

    /** The signed-in user sends uid's contact these assignments (due dates as the screen proposes them). */
    private static void send(String uid, String... titles) {
        // One screen is reused for every title; each send only types a new title and keeps
        // whatever due date the screen proposes.
        CreateAssignmentActivity activity = open(uid);
        for (String title : titles) {
            type(activity, title);
            send(activity);
        }
    }

    /** The key of the assignment with this title under path. */
    @SuppressWarnings("unchecked")
    public static String key(String path, String title) {
        // Scans every entry under path and returns the first whose assignmentTitle matches, or
        // null when none does; with duplicate titles, which key comes back depends on the map's
        // order.
        for (Map.Entry<String, Map<String, Object>> e : ((Map<String, Map<String, Object>>) AppTestSupport.read(path)).entrySet()) {
            if (title.equals(e.getValue().get("assignmentTitle"))) return e.getKey();
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, Object>> sent(String uid) {
        // Keyed by assignment key, each value holding that assignment's fields.
        return (Map<String, Map<String, Object>>) AppTestSupport.read("assignments/" + uid + "/sent");
    }

    private static CreateAssignmentActivity open(String uid) {
        // the contact as ContactsFragment passes it on a long press
        SelnorixContacts contact = new SelnorixContacts();
        contact.setContactName("Bob");
        // The contact's name and number are fixed; only the recipient id varies between calls.
        contact.setContactNumber("07700900002");
        contact.setRecipientId(uid);
        Intent intent = new Intent(AppTestSupport.context(), CreateAssignmentActivity.class)
                .putExtra(CreateAssignmentActivity.CONTACT, contact);
        // setup() drives create, start and resume, so the views exist by the time the helpers look
        // them up.
        return Robolectric.buildActivity(CreateAssignmentActivity.class, intent).setup().get();
    }

    private static void type(CreateAssignmentActivity activity, String title) {
        ((EditText) activity.findViewById(R.id.assignmentTitleEditText)).setText(title);
    }

    private static void send(CreateAssignmentActivity activity) {
        // The click's work is left to settle before assertions read the snackbar or the database.
        activity.findViewById(R.id.createAssignmentFloatingActionButton).performClick();
        AppTestSupport.idle();
    }

    private static void pickDueTime(CreateAssignmentActivity activity, int hour, int minute) {
        activity.findViewById(R.id.newAssignmentTimeEditText1).performClick();
        AppTestSupport.idle();
        // The dialog is looked up by the tag "TimeFragment" only after idling, since the click
        // adds it; if the tag differs, the lookup gives null and the next line throws.
        TimePickerDialog picker = (TimePickerDialog) activity.getFragmentManager().findFragmentByTag("TimeFragment");
        ((RadialPickerLayout) picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.time_picker)).setTime(hour, minute);
        // Pressing the picker's OK button delivers the set time to the activity.
        picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        AppTestSupport.idle();
    }

    private static void pickDueDate(CreateAssignmentActivity activity, Calendar day) {
        activity.findViewById(R.id.newAssignmentDateEditText1).performClick();
        AppTestSupport.idle();
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("DateFragment");
        // Calendar.MONTH is zero-based, and the value is passed on unchanged.
        picker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        AppTestSupport.idle();
    }

    private static String snack(CreateAssignmentActivity activity) {
        // Reads the text view inside the most recent snackbar in the activity's view tree.
        return ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString();
    }
}
