/*
 * Shows a live list of the assignments the signed-in user has sent, read from the database node
 * assignments/<uid>/sent. onCreate binds the views, builds the database references and the
 * toolbar, and then calls init. init creates an empty adapter and attaches a child listener whose
 * add, change and remove events edit the adapter's own list in place. The listener is detached in
 * onDestroy. A delete result from the detail screen removes the matching row by message key, so
 * rows are identified by getMessageKey throughout.
 */
package com.selnorix.ui.fragments.tasks.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.selnorix.R;
import com.selnorix.adapter.CreatedAssignmentsListAdapter;
import com.selnorix.data.model.Assignment;
import com.selnorix.ui.utils.RecyclerViewWEmptySupport;

import java.util.ArrayList;

import javax.inject.Inject;

public class MyCreatedAssignments extends AppCompatActivity {


    /**
     * Also used as the intent extra key in MY_ASSIGNMENT_ITEM, so both values are the class's
     * simple name.
     */
    private static final String TAG = MyCreatedAssignments.class.getSimpleName();
    @BindView(R.id.myAssignmentsRv)
    RecyclerViewWEmptySupport myAssignmentsRv;
    @Inject
    FirebaseAuth mAuth;
    /**
     * Result codes set by MyCreatedAssignmentsDetail; onActivityResult here acts only on
     * RESULT_ASSIGNMENT_DELETED.
     */
    public static int RESULT_ASSIGNMENT_DELETED = 10;
    /**
     * Extra key under which the detail screen returns the Assignment it showed.
     */
    public static String MY_ASSIGNMENT_ITEM =  TAG;
    /**
     * onActivityResult ignores any result whose request code is not this value.
     */
    public static final int REQUEST_ID_ASSIGNMENT_ITEM = 100;
    public static int RESULT_ASSIGNMENT_DECLINED = 20;
    public static int RESULT_ASSIGNMENT_IGNORED = 30;
    public static int RESULT_ASSIGNMENT_ACCEPTED = 40;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    private DatabaseReference usersTableRef, assignmentsTableRef;
    private ArrayList<Assignment> assignmentArrayList;
    private Query query;
    private ChildEventListener childEventListener;

    private CreatedAssignmentsListAdapter my_assignments_adapter;
    private Assignment assignment;
    @BindView(R.id.myAssignmentsEmptyView)
    LinearLayout emptyView;

    /**
     * Order matters: views must be bound before init uses them, and setUpDatabaseReferences must
     * run first because getMyAssignments reads mAuth and assignmentsTableRef.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_created_assignments);
        ButterKnife.bind(this);
        setUpDatabaseReferences();
        initToolbar();
        init();
    }

    private void setUpDatabaseReferences() {
        // Overwrites whatever value mAuth held before onCreate.
        mAuth = FirebaseAuth.getInstance();
        usersTableRef = FirebaseDatabase.getInstance().getReference().child("users");
        assignmentsTableRef = FirebaseDatabase.getInstance().getReference().child("assignments");
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Created Assignments");
    }
    private void init() {
        myAssignmentsRv.setEmptyView(emptyView);

        myAssignmentsRv.setHasFixedSize(true);
        myAssignmentsRv.setItemAnimator(new DefaultItemAnimator());
        myAssignmentsRv.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts empty; every row arrives through the child listener started in
        // getMyAssignments.
        my_assignments_adapter = new CreatedAssignmentsListAdapter(new ArrayList<Assignment>(), this);
        myAssignmentsRv.setAdapter(my_assignments_adapter);

        getMyAssignments();

    }

    private void getMyAssignments() {

        // the adapter's own list, so that the status changes and removals below reach the rows
        assignmentArrayList = my_assignments_adapter.mValues;

        // Requires a signed-in user: getCurrentUser returns null otherwise, and getUid would then
        // throw.
        query = assignmentsTableRef.child(mAuth.getCurrentUser().getUid()).child("sent");
        // The returned listener is kept so onDestroy can remove it; Firebase first reports every
        // existing child through onChildAdded, then reports later additions.
        childEventListener = query.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                if (dataSnapshot != null) {
                    Assignment asgnmt = dataSnapshot.getValue(Assignment.class);
                    // Only snapshots whose value has a title become rows.
                    if (asgnmt.getAssignmentTitle() != null) {
                        my_assignments_adapter.refillAdapter(asgnmt);
                    }
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                Log.e(TAG, "ASSIGNMENT STATUS CHANGED");

                Assignment asgnmt = dataSnapshot.getValue(Assignment.class);
                // Every entry whose message key matches is replaced by the new value and redrawn
                // at its own position.
                for (int i = 0; i < assignmentArrayList.size(); i++) {
                    Assignment oldAssignment = assignmentArrayList.get(i);
                    if (oldAssignment.getMessageKey().equals(asgnmt.getMessageKey())) {
                        assignmentArrayList.set(i, asgnmt);
                        my_assignments_adapter.notifyItemChanged(i);
                    }
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                Assignment asgnmt = dataSnapshot.getValue(Assignment.class);
                // Removes the entry with the same message key from the shared list and notifies at
                // that index, so the removal animates on the right row.
                for (int i = 0; i < assignmentArrayList.size(); i++) {
                    Assignment oldAssignment = assignmentArrayList.get(i);
                    if (oldAssignment.getMessageKey().equals(asgnmt.getMessageKey())) {
                        assignmentArrayList.remove(i);
                        my_assignments_adapter.notifyItemRemoved(i);
                    }
                }
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops database callbacks from editing the adapter after the activity is gone; query is
        // set during onCreate.
        query.removeEventListener(childEventListener);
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


    // Catch result from all child activity here
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no data intent, for example a plain cancel, nothing is changed.
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null) {
            Assignment assgnmt = (Assignment) data.getSerializableExtra(MyCreatedAssignments.MY_ASSIGNMENT_ITEM);
            // The assignment's message key is read from the returned extra, so the detail screen
            // must put the Assignment back under MY_ASSIGNMENT_ITEM.
            if (requestCode == REQUEST_ID_ASSIGNMENT_ITEM && resultCode == RESULT_ASSIGNMENT_DELETED) {
                // Works on the same list the listener edits. If onChildRemoved has already dropped
                // this key, nothing matches and the list stays as it is.
                for (int i = 0; i < my_assignments_adapter.mValues.size(); i++) {
                    if (assgnmt.getMessageKey().equals(my_assignments_adapter.mValues.get(i).getMessageKey())) {
                        my_assignments_adapter.mValues.remove(i);
                        my_assignments_adapter.notifyDataSetChanged();
                   }
                }

            }

        }
    }
}
