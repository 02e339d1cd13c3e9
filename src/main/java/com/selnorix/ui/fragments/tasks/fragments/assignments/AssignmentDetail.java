package com.selnorix.ui.fragments.tasks.fragments.assignments;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selnorix.R;
import com.selnorix.data.model.Assignment;
import com.selnorix.data.model.SelnorixContactsOnline;
import com.selnorix.ui.utils.Common;

import java.util.Date;

/**
 * Shows a received assignment with accept and decline; the choice goes back to
 * TaskChildAssignments, which sets the status.
 */
public class AssignmentDetail extends AppCompatActivity implements View.OnClickListener {

    public static final String ASSIGNMENT = "ASSIGNMENT";

    private Assignment assignment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the same form as MyCreatedAssignmentsDetail, with accept and decline in place of delete
        setContentView(R.layout.activity_my_created_assignments_detail);
        assignment = (Assignment) getIntent().getSerializableExtra(ASSIGNMENT);
        initToolbar();
        bindViews();
    }

    private void initToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SelnorixContactsOnline contact = Common.contactDetail(getApplicationContext(),
                Common.removeFirstCharacter(assignment.authorNumber));
        getSupportActionBar().setTitle("Assigned by " + (contact != null ? contact.name : assignment.authorNumber));
        getSupportActionBar().setSubtitle("Status: " + assignment.accepted);
    }

    private void bindViews() {
        ((TextView) findViewById(R.id.assignmentDetailTitleTextView)).setText(assignment.getAssignmentTitle());
        ((TextView) findViewById(R.id.assignmentBodyDetailTextView)).setText(assignment.getAssignmentBody());
        setDateAndTime(R.id.assignmentDateEditText, R.id.assignmentTimeEditText, assignment.getStartDate());
        if (!assignment.getExpiryDate().equals("no due date")) {
            setDateAndTime(R.id.assignmentDateEditText1, R.id.assignmentTimeEditText1, assignment.getExpiryDate());
        } else {
            findViewById(R.id.due_date_layout).setVisibility(View.GONE);
        }

        findViewById(R.id.deleteFloatingActionButton).setVisibility(View.GONE);
        FloatingActionButton acceptFB = (FloatingActionButton) findViewById(R.id.acceptFloatingActionButton);
        Button declineBtn = (Button) findViewById(R.id.decline_or_delete_btn);
        // an accepted one can still be declined
        if (assignment.getAccepted().equals("accepted")) {
            acceptFB.setVisibility(View.GONE);
        }
        acceptFB.setOnClickListener(this);
        declineBtn.setOnClickListener(this);
    }

    private void setDateAndTime(int dateId, int timeId, String millis) {
        long time = Long.parseLong(millis);
        ((EditText) findViewById(dateId)).setText(Common.formatDate("d MMM, yyyy", new Date(time)));
        ((EditText) findViewById(timeId)).setText(DateUtils.formatDateTime(this, time, DateUtils.FORMAT_SHOW_TIME));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void passResult(int result) {
        Intent i = getIntent();
        i.putExtra(TaskChildAssignments.ASSIGNMENT_ITEM, assignment);
        setResult(result, i);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.acceptFloatingActionButton:
                passResult(TaskChildAssignments.RESULT_ASSIGNMENT_ACCEPTED_1);
                break;
            case R.id.decline_or_delete_btn:
                passResult(TaskChildAssignments.RESULT_ASSIGNMENT_DECLINED_1);
                break;
        }
    }
}
