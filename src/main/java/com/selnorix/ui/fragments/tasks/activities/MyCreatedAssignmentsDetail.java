/*
 * Shows one assignment passed in under the ASSIGNMENT extra and lets its sender delete it. The
 * toolbar shows the recipient's contact name, or the raw number if no contact is found, and the
 * status as subtitle. The body shows the start date and time, and the due date only when one is
 * set. Deletion asks for confirmation, removes the assignment's three database entries, and then
 * returns RESULT_ASSIGNMENT_DELETED with the assignment to the caller. Leaving with back returns
 * the current resultCode, which starts as RESULT_ASSIGNMENT_IGNORED. Accept and decline write a
 * status string to both copies of the assignment and record the matching result code.
 */
package com.selnorix.ui.fragments.tasks.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.selnorix.R;
import com.selnorix.data.model.Assignment;
import com.selnorix.data.model.SelnorixContactsOnline;
import com.selnorix.ui.utils.Common;

import java.util.Calendar;
import java.util.Locale;

public class MyCreatedAssignmentsDetail extends AppCompatActivity implements View.OnClickListener {

    /**
     * Intent extra key the caller must fill with a serialized Assignment; initIntent reads it.
     */
    public static final String ASSIGNMENT = "ASSIGNMENT";
    public static final String TAG = MyCreatedAssignmentsDetail.class.getSimpleName();
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.assignmentDetailTitleTextView)
    TextView title;

    @BindView(R.id.assignmentBodyDetailTextView)
    TextView desc;

    @BindView(R.id.decline_or_delete_btn)
    Button decline_or_delete;

    @BindView(R.id.deleteFloatingActionButton)
    FloatingActionButton deleteFB;

    @BindView(R.id.acceptFloatingActionButton)
    FloatingActionButton acceptFB;

    @BindView(R.id.assignmentDateEditText)
    EditText assignmentDateEditText;

    @BindView(R.id.assignmentTimeEditText)
    EditText assignmentTimeEditText;

    @BindView(R.id.assignmentDateEditText1)
    EditText assignmentDateEditText1;

    @BindView(R.id.assignmentTimeEditText1)
    EditText assignmentTimeEditText1;

    @BindView(R.id.root_view)
    LinearLayout rootLayout;

    @BindView(R.id.due_date_layout)
    LinearLayout dudeDateLayout;

    private Assignment assignment;

    private SelnorixContactsOnline contact;

    /**
     * Returned by onBackPressed; stays 30 unless a database callback below changes it to 10, 20 or
     * 40.
     */
    private int resultCode = MyCreatedAssignments.RESULT_ASSIGNMENT_IGNORED;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_created_assignments_detail);
        ButterKnife.bind(this);
        // Must run before initToolbar and bindViews, which both read assignment and contact.
        initIntent();
        initToolbar();
        bindViews();
    }

    private void initIntent() {
        // If the extra is missing, assignment is null and the next line throws.
        assignment = (Assignment) getIntent().getSerializableExtra(ASSIGNMENT);
        // Looks up the recipient by recipientNumber with its first character dropped; a null
        // result makes initToolbar fall back to the raw number.
        contact = Common.contactDetail(getApplicationContext(),
                Common.removeFirstCharacter(assignment.recipientNumber));

    }
    private void initToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (contact != null) {
            getSupportActionBar().setTitle("Assigned to " + contact.name);
        }else {
            getSupportActionBar().setTitle("Assigned to " + assignment.recipientNumber);
        }
        // Shows the stored accepted field as is, such as the "accepted" or "declined" written by
        // this class.
        getSupportActionBar().setSubtitle("Status: " + assignment.accepted);
    }

    private void bindViews() {
        title.setText(assignment.getAssignmentTitle());
        desc.setText(assignment.getAssignmentBody());
        // Only deletion is offered here: the accept and decline controls are hidden, and deleteFB
        // is the only view given this click listener.
        acceptFB.setVisibility(View.GONE);
        deleteFB.setVisibility(View.VISIBLE);
        decline_or_delete.setVisibility(View.GONE);

        Log.e(TAG, "START DATE = " + assignment.getStartDate());
        Log.e(TAG, "END DATE = " + assignment.getExpiryDate());

        // Start and expiry are stored as strings of epoch milliseconds; a non-numeric value makes
        // Long.parseLong throw NumberFormatException.
        assignmentDateEditText.setText(getDate(Long.parseLong(assignment.getStartDate())));
        assignmentTimeEditText.setText(getTime(Long.parseLong(assignment.getStartDate())));

        // The literal "no due date" marks a missing expiry; in that case the whole due-date row is
        // hidden instead of being parsed.
        if (!assignment.getExpiryDate().equals("no due date")) {
            assignmentDateEditText1.setText(getDate(Long.parseLong(assignment.getExpiryDate())));
            assignmentTimeEditText1.setText(getTime(Long.parseLong(assignment.getExpiryDate())));
        }else {
            dudeDateLayout.setVisibility(View.GONE);
        }

        deleteFB.setOnClickListener(this);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Formats the instant in the device's default time zone as day without a leading zero,
     * abbreviated month, comma, and four-digit year.
     */
    public String getDate(long milliSeconds)
    {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(milliSeconds);

        return DateFormat.format("d MMM, yyyy", cal).toString();
    }

    /**
     * FORMAT_SHOW_TIME gives the time of day only, in the device's 12- or 24-hour style.
     */
    public String getTime(long milliSeconds) {

        return DateUtils.formatDateTime(this,milliSeconds,DateUtils.FORMAT_SHOW_TIME);
    }


    /**
     * Nothing is removed until the user taps Yes; No just closes the dialog.
     */
    private void deleteAssignment() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to delete this assignment?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();

                DatabaseReference assignmentsTableRef = FirebaseDatabase.getInstance().getReference().child("assignments");
                DatabaseReference usersTableRef = FirebaseDatabase.getInstance().getReference().child("users");

                // These two removals are not awaited; only the third removal's success drives the
                // result.
                assignmentsTableRef.child(assignment.getSenderUid()).child("sent").child(assignment.getMessageKey()).removeValue();
                assignmentsTableRef.child(assignment.getRecipientUid()).child("received").child(assignment.getMessageKey()).removeValue();

                usersTableRef.child(assignment.getRecipientUid()).child("newAssignments").child(assignment.getMessageKey()).removeValue()
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Must be set before passResult so the list screen receives 10 and drops
                        // the row.
                        resultCode = MyCreatedAssignments.RESULT_ASSIGNMENT_DELETED;
                        showSnackWithMessage("Assignment deleted successfully");
                        passResult(resultCode);

                    }
                });
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

    }
    /**
     * Writes "accepted" into both the recipient's received copy and the sender's sent copy, then
     * clears the recipient's newAssignments entry. When that succeeds it records result 40 but
     * stays open, so the code reaches the caller on back.
     */
    private void acceptAssignment() {

        DatabaseReference usersTableRef = FirebaseDatabase.getInstance().getReference().child("users");
        DatabaseReference assignmentsTableRef = FirebaseDatabase.getInstance().getReference().child("assignments");

        assignmentsTableRef.child(assignment.getRecipientUid()).child("received").child(assignment.getMessageKey())
                .child("accepted").setValue("accepted");
        assignmentsTableRef.child(assignment.getSenderUid()).child("sent").child(assignment.getMessageKey())
                .child("accepted").setValue("accepted");

        usersTableRef.child(assignment.getRecipientUid()).child("newAssignments").child(assignment.getMessageKey()).removeValue()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        showSnackWithMessage("Assignment accepted");
                        resultCode = MyCreatedAssignments.RESULT_ASSIGNMENT_ACCEPTED;
                    }
                });
    }
    /**
     * Same steps as acceptAssignment, writing "declined" and recording result 20.
     */
    private void declineAssignment() {

        DatabaseReference usersTableRef = FirebaseDatabase.getInstance().getReference().child("users");
        DatabaseReference assignmentsTableRef = FirebaseDatabase.getInstance().getReference().child("assignments");

        assignmentsTableRef.child(assignment.getRecipientUid()).child("received").child(assignment.getMessageKey())
                .child("accepted").setValue("declined");
        assignmentsTableRef.child(assignment.getSenderUid()).child("sent").child(assignment.getMessageKey())
                .child("accepted").setValue("declined");

        usersTableRef.child(assignment.getRecipientUid()).child("newAssignments").child(assignment.getMessageKey()).removeValue()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        showSnackWithMessage("Assignment declined");
                        resultCode = MyCreatedAssignments.RESULT_ASSIGNMENT_DECLINED;
                    }
                });
    }

    //------- SHOW SNACK BAR TO USER ----------
    private void showSnackWithMessage(String message) {
        // The action's empty handler means tapping OK only dismisses the bar.
        Snackbar sb = Snackbar
                .make(rootLayout, message, Snackbar.LENGTH_LONG)
                .setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
        sb.setActionTextColor(Color.GREEN);
        View sbView = sb.getView();
        sbView.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        // Recolours the message text black so it contrasts with the white background set above.
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.BLACK);
        sb.show();
    }
    /**
     * Red-text variant with an empty action label, used for the connectivity warning.
     */
    private void showNoInternetSnack(String message) {
        Snackbar sb = Snackbar
                .make(rootLayout, message, Snackbar.LENGTH_LONG)
                .setAction("", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
        sb.setActionTextColor(Color.RED);
        View sbView = sb.getView();
        sbView.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.RED);
        sb.show();
    }

    @Override
    public void onBackPressed() {
        // The result is set before super handles back, so the caller sees resultCode rather than a
        // cancel.
        passResult(resultCode);
        super.onBackPressed();
    }
    /**
     * Reuses the launching intent and adds the assignment under MY_ASSIGNMENT_ITEM, so the list
     * screen can match it by message key; the activity then finishes.
     */
    private void passResult(int result) {
        Intent i = getIntent();
        i.putExtra(MyCreatedAssignments.MY_ASSIGNMENT_ITEM, assignment);
        setResult(result, i);
        finish();
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        switch (id) {
            case R.id.deleteFloatingActionButton:
                // Only deletion checks connectivity; without a connection it shows a red snackbar
                // and no dialog.
                if (Common.hasInternetConnection(this)) {
                    deleteAssignment();
                }else {
                    showNoInternetSnack("No internet connection");
                }
                break;
            case R.id.acceptFloatingActionButton:
                acceptAssignment();
                break;
            case R.id.decline_or_delete_btn:
                declineAssignment();
                break;
        }
    }
}
