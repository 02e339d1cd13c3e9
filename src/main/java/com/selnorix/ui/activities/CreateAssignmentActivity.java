/*
 * Lets the user write an assignment for one contact and send it to a Firebase Realtime Database.
 * The contact comes from the launching intent; it supplies the toolbar title, the recipient id and
 * the number. Two date-and-time rows, start and due, each keep a Date field that gets a default
 * when the screen opens and is rebuilt later from picker callbacks. The shared selectedDateRow
 * field tells onDateSet and onTimeSet which row a dialog belongs to, so onClick must set it before
 * it shows a picker. The floating button runs validateInput, which checks the title and the date
 * order, then writes one assignment under three paths with a single key.
 */
package com.selnorix.ui.activities;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.selnorix.R;
import com.selnorix.data.model.Assignment;
import com.selnorix.data.model.SelnorixContacts;
import com.selnorix.ui.utils.Common;
import com.selnorix.ui.utils.CustomTextInputLayout;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/**
 * Serves as the click listener for the four date/time fields and the send button, and as the
 * callback for both picker dialogs.
 */
public class CreateAssignmentActivity extends AppCompatActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener{

    /**
     * Recipient of the assignment; set once in initIntent and read by the toolbar title and
     * validateInput.
     */
    private SelnorixContacts contact;
    /**
     * Intent extra key under which the caller must put a serializable SelnorixContacts, read first
     * in onCreate.
     */
    public static final String CONTACT = "CONTACT";

    private Toolbar mToolbar;

    /**
     * Point at the users and assignments nodes under the database root; created in
     * setUpDatabaseReferences and used only when sending.
     */
    private DatabaseReference usersTableRef;
    private DatabaseReference assignmentsTableRef;
    EditText assignmentTitleEditText;
    EditText assignmentBodyEditText;
    /**
     * Wrapper around the title field; validateInput reads the title through its inner EditText and
     * resetViewValues clears it there.
     */
    CustomTextInputLayout assignmentTitleCustomTextInput;
    /**
     * Anchor for every snackbar this screen shows.
     */
    CoordinatorLayout coordinatorLayout;

    FloatingActionButton createAssignmentFAB;

    public static final String TAG = CreateAssignmentActivity.class.getSimpleName();

    /**
     * Calendar View For start date
     */
    private Date mStartDate;
    /**
     * Start row fields; tapping either one opens a picker, and their text is rewritten from
     * mStartDate after each pick.
     */
    EditText newAssignmentTimeEditText;
    EditText newAssignmentDateEditText;
    /**
     * Calendar View For due date
     */
    private Date mDueDate;
    /**
     * Due row fields, mirroring the start row but tied to mDueDate; disabled while noDueDateSwitch
     * is checked.
     */
    EditText newAssignmentTimeEditText1;
    EditText newAssignmentDateEditText1;
    /**
     * When checked, validateInput sends the text "no due date" instead of mDueDate and skips the
     * date-order check.
     */
    SwitchCompat noDueDateSwitch;

    /**
     * Due date labels
     */
    @BindView(R.id.due_date_at_label)
    TextView dueDateAtLabel;
    /**
     * Both labels are injected by ButterKnife.bind in onCreate, not by bindViews, so they are set
     * before initViews attaches the switch listener that recolors and disables them.
     */
    @BindView(R.id.due_date_title)
    TextView dueDateTitleLabel;

    /**
     * Stores the selected row for Date or Time
     * if == 0, then start date is selected
     * else it is due date
     */
    private int selectedDateRow = 0;

    /**
     * Order matters: initIntent must run before initToolbar, whose title reads contact, and
     * ButterKnife.bind and bindViews must come before initViews, which uses the bound views and
     * fills the default dates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_assignment);
        ButterKnife.bind(this);
        initIntent();
        initToolbar();
        bindViews();
        initViews();
        setUpDatabaseReferences();
    }

    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Assignment for " + contact.getContactName());
    }

    private void initIntent() {
        // The launching intent must carry the contact, because the next line and the toolbar title
        // dereference it.
        contact = (SelnorixContacts) getIntent().getSerializableExtra(CONTACT);
        Log.v(TAG, "Acquired intent contact name = " + contact.getContactName());
    }

    private void bindViews() {
        assignmentTitleEditText = (EditText) findViewById(R.id.assignmentTitleEditText);
        assignmentTitleCustomTextInput = (CustomTextInputLayout) findViewById(R.id.assignmentTitleCustomTextInput);
        newAssignmentDateEditText = (EditText) findViewById(R.id.newAssignmentDateEditText);
        newAssignmentTimeEditText = (EditText) findViewById(R.id.newAssignmentTimeEditText);
        newAssignmentDateEditText1 = (EditText) findViewById(R.id.newAssignmentDateEditText1);
        newAssignmentTimeEditText1 = (EditText) findViewById(R.id.newAssignmentTimeEditText1);
        noDueDateSwitch = (SwitchCompat) findViewById(R.id.noDueDateSwitchCompat);
        assignmentBodyEditText = (EditText) findViewById(R.id.assignmentBodyEditText);
        createAssignmentFAB = (FloatingActionButton) findViewById(R.id.createAssignmentFloatingActionButton);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
    }

    /**
     * Both Date fields are still null here, so both fill calls at the end take their default
     * branch.
     */
    private void initViews() {
        // set the view so that the switch is not checked
        noDueDateSwitch.setChecked(false);
        // watch the switch
        noDueDateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
                // Checked grays out the due-date row so no due date can be picked; unchecking
                // restores it with the accent color.
                if (isChecked){
                    // disable the dates if switch is checked
                    newAssignmentDateEditText1.setEnabled(false);
                    newAssignmentTimeEditText1.setEnabled(false);
                    dueDateAtLabel.setTextColor(getResources().getColor(R.color.grey_500));
                    dueDateTitleLabel.setEnabled(false);
                } else {
                    // enable the dates if switch is not checked
                    newAssignmentDateEditText1.setEnabled(true);
                    newAssignmentTimeEditText1.setEnabled(true);
                    dueDateAtLabel.setTextColor(getResources().getColor(R.color.accent));
                    dueDateTitleLabel.setEnabled(true);
                }
            }
        });
        // All five clickable views share onClick, which tells them apart by view id.
        newAssignmentTimeEditText.setOnClickListener(this);
        newAssignmentDateEditText.setOnClickListener(this);
        newAssignmentTimeEditText1.setOnClickListener(this);
        newAssignmentDateEditText1.setOnClickListener(this);
        createAssignmentFAB.setOnClickListener(this);
        // set the start and due dates
        setDateAndTimeEditText();
        setDateAndTimeEditText1();
    }

    /**
     * Method to show start Date and Time
     */
    private void setDateAndTimeEditText(){
        // The non-null branch shows the stored start date. The null branch, taken when the screen
        // opens, shows a placeholder string for the date and sets mStartDate to the next whole
        // hour, e.g. 14:37 becomes 15:00 the same day.
        if(mStartDate != null){
            // show date and time from user
            String userDate = Common.formatDate("d MMM, yyyy",mStartDate);
            String fmtToUse;
            if(DateFormat.is24HourFormat(this))fmtToUse = "k:mm";else fmtToUse = "h:mm a";
            String userTime = Common.formatDate(fmtToUse,mStartDate);
            newAssignmentTimeEditText.setText(userTime);
            newAssignmentDateEditText.setText(userDate);
        } else {
            newAssignmentDateEditText.setText(getString(R.string.date_reminder_default));
            boolean is24Format = DateFormat.is24HourFormat(this);
            Calendar cal = Calendar.getInstance();
            // The lenient Calendar carries overflow into the day, so 23:37 becomes 00:00 the next
            // day in 24-hour mode; in 12-hour mode, 11:37 PM likewise rolls to midnight.
            if(is24Format)
                cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY)+1);
            else
                cal.set(Calendar.HOUR, cal.get(Calendar.HOUR)+1);
            // Only the minutes are zeroed; seconds and milliseconds keep their current values.
            cal.set(Calendar.MINUTE,0);
            mStartDate = cal.getTime();
            Log.d("OskarSchindler", "Imagined Date: " + mStartDate);
            String timeToShow;
            if(is24Format) timeToShow = Common.formatDate("k:mm",mStartDate);else timeToShow = Common.formatDate("h:mm a",mStartDate);
            newAssignmentTimeEditText.setText(timeToShow);
        }
    }

    /**
     * Method to show due Date and Time
     */
    private void setDateAndTimeEditText1(){
        // Same as the start row, except the default is two whole hours ahead, e.g. 14:37 gives
        // 16:00, so a fresh form already has the due time after the start time.
        if(mDueDate != null){
            // show date and time from user
            String userDate = Common.formatDate("d MMM, yyyy",mDueDate);
            String fmtToUse;
            if(DateFormat.is24HourFormat(this))fmtToUse = "k:mm";else fmtToUse = "h:mm a";
            String userTime = Common.formatDate(fmtToUse,mDueDate);
            newAssignmentTimeEditText1.setText(userTime);
            newAssignmentDateEditText1.setText(userDate);
        } else {
            newAssignmentDateEditText1.setText(getString(R.string.date_reminder_default));
            boolean is24Format = DateFormat.is24HourFormat(this);
            Calendar cal = Calendar.getInstance();
            if(is24Format)
                cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY)+2);
            else
                cal.set(Calendar.HOUR, cal.get(Calendar.HOUR)+2);
            cal.set(Calendar.MINUTE,0);
            mDueDate = cal.getTime();
            Log.d("OskarSchindler", "Imagined Date: " + mDueDate);
            String timeToShow;
            if(is24Format) timeToShow = Common.formatDate("k:mm",mDueDate);else timeToShow = Common.formatDate("h:mm a",mDueDate);
            newAssignmentTimeEditText1.setText(timeToShow);
        }
    }

    /**
     * Rejects a day earlier than today with a toast. dateToSet keeps the current time of day and
     * is created after now, so picking today is not "before" and is accepted. On acceptance the
     * picked day is merged with the hour and minute already in mStartDate, so choosing a date
     * never changes the chosen time.
     */
    private void setDate(int year, int month, int day){
        Calendar now = Calendar.getInstance();
        Calendar dateToSet = Calendar.getInstance();
        dateToSet.set(year,month,day);
        if(dateToSet.before(now)){
            Toast.makeText(this,"My time-machine is a bit rusty",Toast.LENGTH_SHORT).show();
        } else {
            // The current-time fallback is used only if mStartDate is null, which initViews
            // prevents by filling a default first.
            if(mStartDate != null)
                now.setTime(mStartDate);
            int hour,min;
            // set() below takes the hour of day, so keep the full 24h hour
            hour = now.get(Calendar.HOUR_OF_DAY);
            min = now.get(Calendar.MINUTE);
            now.set(year,month,day,hour,min);
            mStartDate = now.getTime();
            setReminderTextView();
            setDateEditText();
        }
    }

    /**
     * Due-date counterpart of setDate, with the same today-or-later rule, keeping the hour and
     * minute from mDueDate.
     */
    private void setDate1(int year, int month, int day){
        Calendar now = Calendar.getInstance();
        Calendar dateToSet1 = Calendar.getInstance();
        dateToSet1.set(year,month,day);
        if(dateToSet1.before(now)){
            Toast.makeText(this,"My time-machine is a bit rusty",Toast.LENGTH_SHORT).show();
        } else {
            if(mDueDate != null)
                now.setTime(mDueDate);
            int hour,min;
            // set() below takes the hour of day, so keep the full 24h hour
            hour = now.get(Calendar.HOUR_OF_DAY);
            min = now.get(Calendar.MINUTE);
            now.set(year,month,day,hour,min);
            mDueDate = now.getTime();
            setReminderTextView1();
            setDateEditText1();
        }
    }

    /**
     * Keeps the day from mStartDate, replaces the hour and minute, and zeroes the seconds. Unlike
     * setDate it rejects nothing, so a time already past today is stored and only flagged by the
     * warning in setReminderTextView.
     */
    private void setTime(int hour, int minute){
        Calendar now = Calendar.getInstance();
        if(mStartDate != null)
            now.setTime(mStartDate);

        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DAY_OF_MONTH);
        Log.d("OskarSchindler","Time set: " + hour);
        now.set(year,month,day,hour,minute,0);
        mStartDate = now.getTime();
        setReminderTextView();
        setTimeEditText();
    }

    /**
     * Due-date counterpart of setTime, keeping the day from mDueDate.
     */
    private void setTime1(int hour, int minute){
        Calendar now = Calendar.getInstance();
        if(mDueDate != null)
            now.setTime(mDueDate);

        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DAY_OF_MONTH);
        Log.d("OskarSchindler","Time set: " + hour);
        now.set(year,month,day,hour,minute,0);
        mDueDate = now.getTime();
        setReminderTextView1();
        setTimeEditText1();
    }

    /**
     * Reformats the time of mStartDate to follow the device's 12/24-hour setting, matching the
     * patterns used by setDateAndTimeEditText.
     */
    private void setTimeEditText(){
        String format;
        if(DateFormat.is24HourFormat(this)) {
            format = "k:mm";
        } else {
            format = "h:mm a";
        }
        newAssignmentTimeEditText.setText(Common.formatDate(format,mStartDate));
    }

    private void setTimeEditText1(){
        String format;
        if(DateFormat.is24HourFormat(this)) {
            format = "k:mm";
        } else {
            format = "h:mm a";
        }
        newAssignmentTimeEditText1.setText(Common.formatDate(format,mDueDate));
    }

    /**
     * Uses the same pattern as the default branch of setDateAndTimeEditText, so picked and default
     * dates look alike.
     */
    private void setDateEditText(){
        String format = "d MMM, yyyy";
        newAssignmentDateEditText.setText(Common.formatDate(format,mStartDate));
    }

    private void setDateEditText1(){
        String format = "d MMM, yyyy";
        newAssignmentDateEditText1.setText(Common.formatDate(format,mDueDate));
    }

    /**
     * Shows a red-on-white warning snackbar only if mStartDate is already in the past; otherwise
     * nothing appears. The OK action's empty handler just lets the bar be dismissed.
     */
    private void setReminderTextView(){
        if(mStartDate != null){
            Date now = new Date();
            if(mStartDate.before(now)){
                Snackbar sb = Snackbar.make(coordinatorLayout, R.string.date_error_check_again, Snackbar.LENGTH_LONG)
                        .setAction("OK", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // do nothing --> dismiss
                            }
                        });
                sb.setActionTextColor(Color.RED);
                View sbView = sb.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(this,R.color.white));
                TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.RED);
                sb.show();
            }
        }
    }

    /**
     * Same past-date warning, applied to mDueDate.
     */
    private void setReminderTextView1(){
        if(mDueDate != null){
            Date now = new Date();
            if(mDueDate.before(now)){
                Snackbar sb = Snackbar.make(coordinatorLayout, R.string.date_error_check_again, Snackbar.LENGTH_LONG)
                        .setAction("OK", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // do nothing --> dismiss
                            }
                        });
                sb.setActionTextColor(Color.RED);
                View sbView = sb.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(this,R.color.white));
                TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.RED);
                sb.show();
            }
        }
    }

    /**
     * Each call builds a reference from the database root; nothing is read or written until
     * validateInput.
     */
    private void setUpDatabaseReferences() {
        usersTableRef = FirebaseDatabase.getInstance().getReference()
                .child("users");
        assignmentsTableRef = FirebaseDatabase.getInstance().getReference()
                .child("assignments");
    }

    /**
     * Routes to the row chosen in onClick: 0 means start, any other value means due. monthOfYear
     * goes straight into Calendar.set, which also counts months from zero.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        if(selectedDateRow == 0) {
            setDate(year,monthOfYear,dayOfMonth);
        } else {
            setDate1(year, monthOfYear, dayOfMonth);
        }
    }

    /**
     * hourOfDay runs 0-23 and is passed to Calendar.set as the hour of day in setTime and
     * setTime1.
     */
    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        if(selectedDateRow == 0) {
            setTime(hourOfDay, minute);
        } else {
            setTime1(hourOfDay, minute);
        }
    }

    /**
     * The up arrow enabled in initToolbar closes the screen; every other item gets the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:

                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * The pickers always open at the current date and time, not at the row's stored value.
     * selectedDateRow is set before each dialog is shown so that the later onDateSet or onTimeSet
     * call updates the right Date field.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        Date d = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        Calendar clock = Calendar.getInstance();
        clock.setTime(d);
        int hour = clock.get(Calendar.HOUR_OF_DAY);
        int min = clock.get(Calendar.MINUTE);
        switch(id) {
            case R.id.newAssignmentTimeEditText:
                selectedDateRow = 0;
                TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(this,hour,min,DateFormat.is24HourFormat(this));
                timePickerDialog.show(getFragmentManager(),"TimeFragment");
                break;
            case R.id.newAssignmentTimeEditText1:
                selectedDateRow = 1;
                TimePickerDialog timePickerDialog1 = TimePickerDialog.newInstance(this,hour,min,DateFormat.is24HourFormat(this));
                timePickerDialog1.show(getFragmentManager(),"TimeFragment");
                break;
            case R.id.newAssignmentDateEditText:
                selectedDateRow = 0;
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this,year,month,day);
                datePickerDialog.show(getFragmentManager(),"DateFragment");
                break;
            case R.id.newAssignmentDateEditText1:
                selectedDateRow = 1;
                DatePickerDialog datePickerDialog1 = DatePickerDialog.newInstance(this,year,month,day);
                datePickerDialog1.show(getFragmentManager(),"DateFragment");
                break;

            // Sending goes through validation, which writes only if every check passes.
            case R.id.createAssignmentFloatingActionButton:
                validateInput();
                break;

        }
    }


    /**
     * Both dates are sent as epoch milliseconds in string form; with the switch checked, the due
     * value becomes the literal "no due date". The Assignment and its key are built first, then
     * the checks run in order: a title of at least two characters, then due not before start,
     * which is skipped when there is no due date. Example: start 15:00 and due 14:00 the same day
     * fails the second check.
     */
    private void validateInput() {
        String inputTitle = assignmentTitleCustomTextInput.getEditText().getText().toString();
        String startDate = String.valueOf(mStartDate.getTime());
        String dueDate = String.valueOf(mDueDate.getTime());
        String desc = assignmentBodyEditText.getText().toString();
        if (noDueDateSwitch.isChecked() ){
            dueDate = "no due date";
        }
        String timeCreated = String.valueOf(System.currentTimeMillis());

        // The sender email and uid are read from the default shared preferences under these keys.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        String sender_email = settings.getString("mCurrentUserEmail",null);
        String myUid = settings.getString("mCurrentUserId",null);

        // The sender phone is everything before the first "@" in the stored email.
        String sender_phone=sender_email.split("@")[0];

        // generate a random index and pick a random color from the predefined color array
        int[] colors = getResources().getIntArray(R.array.colors_array);
        Random r = new Random();
        // nextInt(length) returns 0 to length-1, so the index always falls inside the array; with
        // five colors it is 0-4.
        int randomColorIndex = r.nextInt(colors.length);
        int randomColor = colors[randomColorIndex];

        // push().getKey() creates a new unique child key on the client without writing anything.
        // The same key is reused in all three writes so the copies match.
        String key=assignmentsTableRef.push().getKey();
        Assignment assignment1 = new Assignment(contact.getRecipientId(),
                timeCreated,dueDate,inputTitle,desc,sender_phone,
                startDate,contact.getContactNumber(),myUid,key,randomColor,"pending");
        if(inputTitle.length() < 2 ) {
            // If the task title is less than 2 characters, notify user via error message
            showErrorSnack("Assignment title is too short");
        } else if (!noDueDateSwitch.isChecked() && mDueDate.before(mStartDate)) {
            showErrorSnack("The due date is before the start date");
        } else {

            // The same object goes under the sender's sent list, the recipient's received list,
            // and the recipient's newAssignments entry in the users node.
            assignmentsTableRef.child(myUid).child("sent").child(key).setValue(assignment1);
            assignmentsTableRef.child(contact.getRecipientId()).child("received").child(key).setValue(assignment1);

            usersTableRef.child(contact.getRecipientId()).child("newAssignments").child(key).setValue(assignment1);

            // setValue returns without waiting for the server, so this message appears as soon as
            // the writes are issued.
            showAssignmentCreatedSnack("Assignment sent successfully");
        }

    }

    /**
     * Red text and a red action on a white background, matching the past-date warnings.
     */
    private void showErrorSnack(String s) {
        Snackbar sb = Snackbar.make(coordinatorLayout, s, Snackbar.LENGTH_LONG)
                .setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // do nothing --> dismiss
                    }
                });
        sb.setActionTextColor(Color.RED);
        View sbView = sb.getView();
        sbView.setBackgroundColor(ContextCompat.getColor(this,R.color.white));
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.RED);
        sb.show();
    }

    /**
     * Green action and black text for success, then clears the form.
     */
    private void showAssignmentCreatedSnack(String s) {
        Snackbar sb = Snackbar.make(coordinatorLayout, s, Snackbar.LENGTH_LONG)
                .setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // do nothing --> dismiss
                    }
                });
        sb.setActionTextColor(Color.GREEN);
        View sbView = sb.getView();
        sbView.setBackgroundColor(ContextCompat.getColor(this,R.color.white));
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.BLACK);
        sb.show();

        resetViewValues();
    }

    /**
     * Only the title and body are cleared; the date rows and the switch keep their values for the
     * next assignment.
     */
    private void resetViewValues() {
        assignmentTitleCustomTextInput.getEditText().setText("");
        assignmentBodyEditText.setText("");
    }

}
