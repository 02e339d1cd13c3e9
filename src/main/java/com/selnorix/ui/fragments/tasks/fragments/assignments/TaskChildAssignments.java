package com.selnorix.ui.fragments.tasks.fragments.assignments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.selnorix.R;
import com.selnorix.data.model.Assignment;
import com.selnorix.ui.utils.RecyclerViewWEmptySupport;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * Displays all Assignments received from a children.
 **/

public class TaskChildAssignments extends Fragment
        implements SearchView.OnQueryTextListener, View.OnAttachStateChangeListener {

    private static String TAG = TaskChildAssignments.class.getSimpleName();

    private OnListFragmentInteractionListener mListener;

    private AssignmentsListAdapter assignments_adapter;

    public View rootView;

    @Inject
    FirebaseAuth mAuth;

    private DatabaseReference assignmentsTableRef;
    private DatabaseReference usersTableRef;

    private ArrayList<Assignment> newAssignments;
    private ArrayList<Assignment> acceptedAssignments;

    private Query newAssignmentsQuery, receivedQuery;
    private ChildEventListener newAssignmentsListener, receivedListener;

    private RecyclerViewWEmptySupport mRecyclerViewNewAssignments;

    private Assignment assignment;

    int[] colors;


    public TaskChildAssignments() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tasks_assignments, container, false);

        setUpDatabaseReferences();

        bindViews();

        init();

        return rootView;
    }

    private void setUpDatabaseReferences() {

        mAuth = FirebaseAuth.getInstance();
        usersTableRef = FirebaseDatabase.getInstance().getReference().child("users");
        assignmentsTableRef = FirebaseDatabase.getInstance().getReference().child("assignments");

    }

    private void init() {

        // init runs again when the search view closes: drop the listeners of the last run
        removeListeners();

        newAssignments = new ArrayList<Assignment>();
        acceptedAssignments = new ArrayList<Assignment>();


        assignments_adapter = new AssignmentsListAdapter(new ArrayList<Assignment>(), mListener, getActivity(), rootView);

        mRecyclerViewNewAssignments.setAdapter(assignments_adapter);

        if (mAuth.getCurrentUser() != null) {

            getUnreadAssignments();

        }


    }


    private void removeListeners() {
        if (newAssignmentsListener != null) {
            newAssignmentsQuery.removeEventListener(newAssignmentsListener);
            receivedQuery.removeEventListener(receivedListener);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        removeListeners();
    }

    private void bindViews() {


        colors = this.getActivity().getResources().getIntArray(R.array.colors_array);

        mRecyclerViewNewAssignments = (RecyclerViewWEmptySupport) rootView.findViewById(R.id.assignmentsNewRv);
        mRecyclerViewNewAssignments.setEmptyView(rootView.findViewById(R.id.assignmentsNewEmptyView));
        mRecyclerViewNewAssignments.setHasFixedSize(true);
        mRecyclerViewNewAssignments.setItemAnimator(new DefaultItemAnimator());
        mRecyclerViewNewAssignments.setLayoutManager(new LinearLayoutManager(getActivity()));


    }


    private void getUnreadAssignments() {

        DatabaseReference ref = usersTableRef.child(mAuth.getCurrentUser().getUid()).child("newAssignments").getRef();
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    Assignment sectionAssignment = new Assignment(true, "New assignments");
                    assignments_adapter.addSection(sectionAssignment, 0);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        newAssignmentsQuery = usersTableRef.child(mAuth.getCurrentUser().getUid()).child("newAssignments");
        newAssignmentsListener = newAssignmentsQuery.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                if (dataSnapshot != null) {

                    Assignment asgnmt = dataSnapshot.getValue(Assignment.class);
                    newAssignments.add(asgnmt);

                    // update the count of new assignments
                    try {
                        mListener.onNumberOfNewAssignmentsChanged(newAssignments.size());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    assignments_adapter.refillAdapter(asgnmt);
                }

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {


            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

                Assignment asgnmt = dataSnapshot.getValue(Assignment.class);

                for (int i = 0; i < newAssignments.size(); i++) {
                    Assignment oldAssignment = newAssignments.get(i);
                    if (oldAssignment.getMessageKey().equals(asgnmt.getMessageKey())) {

                        newAssignments.remove(i);
                        assignments_adapter.removeItem(oldAssignment);

                        try {
                            mListener.onNumberOfNewAssignmentsChanged(newAssignments.size());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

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

        getReadAssignments(mAuth.getCurrentUser().getUid());


    }

    private void getReadAssignments(String uid) {
        receivedQuery = assignmentsTableRef.child(uid).child("received");

        receivedListener = receivedQuery.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                if (dataSnapshot != null) {


                    Assignment asgnmt = dataSnapshot.getValue(Assignment.class);

                    if (asgnmt.getAccepted().equals("accepted")) {

                        acceptedAssignments.add(asgnmt);

                        if (newAssignments.size() == 0) {

                            assignments_adapter.refillAdapterReadAssignmentsMinusUnread(asgnmt, 0);

                        } else if (newAssignments.size() > 0) {

                            assignments_adapter.refillAdapterReadAssignments(asgnmt, newAssignments.size() + 1);

                        }

                    }
                }

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                if (dataSnapshot != null) {

                    Assignment asgnmt = dataSnapshot.getValue(Assignment.class);

                    if (asgnmt.getAccepted().equals("accepted")) {

                        // one already accepted is updated in its row
                        for (int i = 0; i < acceptedAssignments.size(); i++) {
                            Assignment oldAssignment = acceptedAssignments.get(i);
                            if (oldAssignment.getMessageKey().equals(asgnmt.getMessageKey())) {
                                acceptedAssignments.set(i, asgnmt);
                                assignments_adapter.replaceItem(oldAssignment, asgnmt);
                                return;
                            }
                        }

                        acceptedAssignments.add(asgnmt);

                        assignments_adapter.refillAdapterReadAssignments(asgnmt, newAssignments.size() + 1);

                    }
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

                Assignment asgnmt = dataSnapshot.getValue(Assignment.class);


                for (int i = 0; i < acceptedAssignments.size(); i++) {
                    Assignment oldAssignment = acceptedAssignments.get(i);
                    if (oldAssignment.getMessageKey().equals(asgnmt.getMessageKey())) {


                        acceptedAssignments.remove(i);

                        assignments_adapter.removeItem(oldAssignment);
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null) {

            Assignment assgnmt = (Assignment) data.getSerializableExtra(ASSIGNMENT_ITEM);

            if ((requestCode == REQUEST_ID_ASSIGNMENT_ITEM) && (resultCode == RESULT_ASSIGNMENT_DELETED_1)) {

                Log.e(TAG, "RECEIVED ON ACTIVITY RESULT DELETE, size=" + acceptedAssignments.size());

                for (int i = 0; i < assignments_adapter.mValues.size(); i++) {
                    if (assgnmt.getMessageKey().equals(assignments_adapter.mValues.get(i).getMessageKey())) {

                        Log.e(TAG, "REMOVING ITEM");

                        assignments_adapter.mValues.remove(i);
                        assignments_adapter.notifyDataSetChanged();

                    }
                }


            } else if ((requestCode == REQUEST_ID_ASSIGNMENT_ITEM) && (resultCode == RESULT_ASSIGNMENT_ACCEPTED_1)) {


                for (int i = 0; i < assignments_adapter.mValues.size(); i++) {
                    if (assgnmt.getMessageKey().equals(assignments_adapter.mValues.get(i).getMessageKey())) {

                        assignments_adapter.updateAssignmentStatus("accepted", assignments_adapter.mValues.get(i), i);

                    }
                }


            } else if ((requestCode == REQUEST_ID_ASSIGNMENT_ITEM) && (resultCode == RESULT_ASSIGNMENT_DECLINED_1)) {


                for (int i = 0; i < assignments_adapter.mValues.size(); i++) {
                    if (assgnmt.getMessageKey().equals(assignments_adapter.mValues.get(i).getMessageKey())) {

                        assignments_adapter.updateAssignmentStatus("declined", assignments_adapter.mValues.get(i), i);

                    }
                }

            }
        }

    }


    public static final int REQUEST_ID_ASSIGNMENT_ITEM = 100;
    public static String ASSIGNMENT_ITEM = TaskChildAssignments.TAG;
    public static int RESULT_ASSIGNMENT_DELETED_1 = 10;
    public static int RESULT_ASSIGNMENT_DECLINED_1 = 20;
    public static int RESULT_ASSIGNMENT_IGNORED_1 = 30;
    public static int RESULT_ASSIGNMENT_ACCEPTED_1 = 40;


    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {


        ArrayList<Assignment> newList = new ArrayList<>();

        for (Assignment assignment : acceptedAssignments) {
            String name = assignment.getAssignmentTitle().toLowerCase();

            if (name.contains(newText.toLowerCase())) {
                newList.add(assignment);
            }
        }
        assignments_adapter.setFilter(newList);

        return true;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        newAssignments.clear();
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        newAssignments.clear();
        acceptedAssignments.clear();
        assignments_adapter.clear();
        assignments_adapter.notifyDataSetChanged();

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
                SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
                searchView.setOnQueryTextListener(this);
                // once, however often the search is opened
                searchView.removeOnAttachStateChangeListener(this);
                searchView.addOnAttachStateChangeListener(this);

                return true;

            default:
                return false;
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    public interface OnListFragmentInteractionListener {

        void onListFragmentInteraction(Assignment item);

        void onNumberOfNewAssignmentsChanged(int value);

    }
}
