/*
 * Shows one scrolling list that mixes section headers, pending assignments and accepted
 * assignments, all held in the single list mValues in display order. getItemViewType picks a row
 * kind from each Assignment's section flag and its accepted status. onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder routes to one configure method per kind. Pending rows
 * can be accepted or declined, which writes the status to Firebase and later removes the row and
 * possibly the leading header. The refill and addSection methods insert headers ahead of their
 * items, and each change to mValues is paired with the matching notify call so RecyclerView's
 * positions stay in step with the list.
 */
package com.selnorix.ui.fragments.tasks.fragments.assignments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.selnorix.R;
import com.selnorix.data.model.Assignment;
import com.selnorix.data.model.SelnorixContactsOnline;
import com.selnorix.ui.utils.Common;

import java.util.ArrayList;
import java.util.Date;

public class AssignmentsListAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = AssignmentsListAdapter.class.getSimpleName();
    /**
     * Rows in display order; headers are Assignment objects whose section flag is set. Until
     * setFilter runs, this is the caller's own list, so every add and remove here also changes it.
     */
    ArrayList<Assignment> mValues;
    private Context mContext;
    private Context context;
    /**
     * Anchor view for the Snackbar built in showSnackWithMessage, so it must be attached to a
     * window when that runs.
     */
    private View rootView;
    /**
     * Row kinds returned by getItemViewType and matched by both switch statements; a new kind
     * needs a case in each.
     */
    private static final int SECTION = 0;
    private static final int PENDING = 1;
    private static final int ACCEPTED = 2;

    /**
     * Told of every accept or decline; may be null, which updateAssignmentStatus checks.
     */
    private final TaskChildAssignments.OnListFragmentInteractionListener mListener;

    public AssignmentsListAdapter(ArrayList<Assignment> items, TaskChildAssignments.OnListFragmentInteractionListener listener, Context ctx, View rView) {
        mValues = items;
        mListener = listener;
        mContext = ctx;
        rootView = rView;

    }

    @Override
    public int getItemViewType(int position) {
        // The section flag wins over status, and any non-section item whose accepted value is not
        // exactly "accepted" (for example "declined") is drawn as a pending row. A null accepted
        // value on a non-section item throws here.
        return mValues.get(position).isSection ? SECTION : mValues.get(position).getAccepted().equals("accepted") ? ACCEPTED : PENDING;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case SECTION: {
                View viewSection = inflater.inflate(R.layout.assignments_section_header, null);
                holder = new AssignmentsListAdapter.SectionViewHolder(viewSection);
                break;
            }
            case PENDING: {
                View pendingView = inflater.inflate(R.layout.assignment_list_row_pending, null);
                holder = new AssignmentsListAdapter.PendingAssignmentViewHolder(pendingView);
                break;
            }
            case ACCEPTED: {
                View acceptedView = inflater.inflate(R.layout.assignment_list_row_accepted, null);
                holder = new AssignmentsListAdapter.AcceptedAssignmentViewHolder(acceptedView);
                break;
            }
        }
        // holder stays null only for a viewType outside the three constants, which getItemViewType
        // never returns.
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switches on the holder's own view type, which RecyclerView set from getItemViewType for
        // this position, so each cast matches the holder class created for it.
        switch (holder.getItemViewType()) {
            case SECTION:
                AssignmentsListAdapter.SectionViewHolder sectionViewHolder = (AssignmentsListAdapter.SectionViewHolder) holder;
                configureSectionHeaderView(sectionViewHolder, position);
                break;
            case PENDING:
                AssignmentsListAdapter.PendingAssignmentViewHolder pendingViewHolder = (AssignmentsListAdapter.PendingAssignmentViewHolder) holder;
                configurePendingAssignmentView(pendingViewHolder, position);
                break;
            case ACCEPTED:
                AssignmentsListAdapter.AcceptedAssignmentViewHolder acceptedViewHolder = (AssignmentsListAdapter.AcceptedAssignmentViewHolder) holder;
                configureAcceptedAssignmentView(acceptedViewHolder, position);
                break;
        }
    }

    private void configurePendingAssignmentView(AssignmentsListAdapter.PendingAssignmentViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        // The first character of authorNumber is dropped before the contact lookup; when no
        // contact matches, the untrimmed number is shown instead of a name.
        SelnorixContactsOnline contact = Common.contactDetail(mContext, Common.removeFirstCharacter(holder.mItem.authorNumber));

        holder.title.setText(holder.mItem.getAssignmentTitle());
        // timeCreated holds epoch milliseconds as text; a non-numeric value makes parseLong throw
        // during binding.
        holder.desc.setText("Created " + Common.getTimeAgo(Long.parseLong(holder.mItem.getTimeCreated())));

        if (contact != null) {
            holder.from.setText("by " + contact.name);
        } else {
            holder.from.setText(holder.mItem.authorNumber);
        }

        holder.from.setTextColor(holder.mItem.getAvatarColor());

        // The avatar letter is the title's first character, so an empty title throws; the avatar
        // background is tinted with the item's colour via SRC_ATOP, keeping the drawable's shape.
        holder.mAvatar.setText(holder.mItem.getAssignmentTitle().substring(0, 1));
        holder.mAvatar.getBackground().setColorFilter(holder.mItem.getAvatarColor(), PorterDuff.Mode.SRC_ATOP);
    }

    private void configureAcceptedAssignmentView(AssignmentsListAdapter.AcceptedAssignmentViewHolder holder, int position) {
        holder.mItem = mValues.get(position);

        // With a null title nothing is rebound, so a recycled row keeps the text and colours of
        // the item it last showed.
        if (holder.mItem.getAssignmentTitle() != null) {

            holder.title.setText(holder.mItem.getAssignmentTitle());

            // Bodies of length 0 or 1 hide the description: "x" is hidden, "ok" is shown.
            if (holder.mItem.getAssignmentBody().length() > 1) {
                holder.desc.setVisibility(View.VISIBLE);
                holder.desc.setText(holder.mItem.getAssignmentBody());
            } else {
                holder.desc.setVisibility(View.GONE);
            }

            holder.mAvatar.setText(holder.mItem.getAssignmentTitle().substring(0, 1));
            holder.mAvatar.getBackground().setColorFilter(holder.mItem.getAvatarColor(), PorterDuff.Mode.SRC_ATOP);

            // The expiry value is either the literal "no due date" or epoch milliseconds as text;
            // the else branch clears the field so a recycled row does not keep an older date.
            if (!holder.mItem.getExpiryDate().equals("no due date")) {
                holder.expiryDate.setText(Common.getTimeInfront(Long.parseLong(holder.mItem.getExpiryDate())));
                holder.expiryDate.setTextColor(holder.mItem.getAvatarColor());
            } else {
                holder.expiryDate.setText("");
            }
        }
    }

    private void configureSectionHeaderView(AssignmentsListAdapter.SectionViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        // Headers carry their label in getSectionHeaderNaem, the same value refillAdapter and
        // updateAssignmentStatus compare against.
        holder.name.setText(holder.mItem.getSectionHeaderNaem());
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Puts a newly arrived assignment X at the top under a "New assignments" header. [New, A]
     * becomes [New, X, A]; [Accepted, B] first gains the header, giving [New, X, Accepted, B].
     * When the first row is not a header, or the list is empty, X goes to index 0 with no header
     * added.
     */
    public void refillAdapter(Assignment asgnmt) {
        if (getItemCount() > 0) {
            if (mValues.get(0).isSection()) {

                if (mValues.get(0).getSectionHeaderNaem().equals("New assignments")) {
                    mValues.add(1, asgnmt);
                    notifyItemInserted(1);
                } else {
                    addSection(new Assignment(true, "New assignments"), 0);

                    mValues.add(1, asgnmt);
                    notifyItemInserted(1);
                }
            } else {
                mValues.add(0, asgnmt);
                notifyItemInserted(0);
            }
        } else {
            mValues.add(0, asgnmt);
            notifyItemInserted(0);
        }
    }

    public void addSection(Assignment sectionAssignment, int pos) {
        mValues.add(pos, sectionAssignment);
        notifyItemInserted(pos);
    }

    /**
     * Same behaviour as addSection; used by the accepted-assignment insert methods.
     */
    public void addSection1(Assignment sectionAssignment, int pos) {
        mValues.add(pos, sectionAssignment);
        notifyItemInserted(pos);
    }

    /**
     * pos is the index where the "Accepted assignments" header is expected. When pos equals the
     * size, the header is appended and the item goes after it: size 3, pos 3 gives the header at 3
     * and the item at 4. Otherwise the item goes at pos + 1, directly under the header.
     */
    public void refillAdapterReadAssignments(Assignment asgnmt, int pos) {

        Log.e(TAG, "pos = " + pos + ", mvalues size=" + mValues.size());
        if (mValues.size() == pos) {
            Log.e(TAG, "no found section");
            addSection1(new Assignment(true, "Accepted assignments"), pos);
            mValues.add((pos + 1), asgnmt);

            notifyItemInserted((pos + 1));

        } else {
            Log.e(TAG, "found section");

            // Reached only when size is not pos; if size is pos - 1 (size 2, pos 3), the header
            // goes at 2 and the item at 3.
            if (mValues.size() == (pos - 1)) {
                addSection1(new Assignment(true, "Accepted assignments"), (pos - 1));
                mValues.add(pos, asgnmt);
                notifyItemInserted(pos);
            } else {
                mValues.add((pos + 1), asgnmt);
                notifyItemInserted((pos + 1));
            }
        }
    }

    /**
     * Same as refillAdapterReadAssignments but without the size == pos - 1 case, so any pos other
     * than the size puts the item at pos + 1.
     */
    public void refillAdapterReadAssignmentsMinusUnread(Assignment asgnmt, int pos) {

        Log.e(TAG, "pos = " + pos + ", mvalues size=" + mValues.size());
        if (mValues.size() == pos) {
            Log.e(TAG, "no found section");
            addSection1(new Assignment(true, "Accepted assignments"), pos);
            mValues.add((pos + 1), asgnmt);

            notifyItemInserted((pos + 1));

        } else {
            Log.e(TAG, "found section");
            mValues.add((pos + 1), asgnmt);
            notifyItemInserted((pos + 1));
        }
    }

    /**
     * timeStamp is epoch milliseconds as text. A 24-hour device gets "k:mm" (hours 1–24) and an
     * empty am/pm part; otherwise "h:mm" plus the "a" marker. Date, time and marker fill the
     * date_and_time resource's placeholders in that order.
     */
    public String getDate(String timeStamp) {
        Date date = new Date(Long.parseLong((timeStamp)));
        String dateString = Common.formatDate("d MMM, yyyy", date);
        String amPmString = "";
        String timeString;
        if (DateFormat.is24HourFormat(mContext)) {
            timeString = Common.formatDate("k:mm", date);
        } else {
            timeString = Common.formatDate("h:mm", date);
            amPmString = Common.formatDate("a", date);
        }

        return String.format(mContext.getResources().getString(R.string.date_and_time), dateString, timeString, amPmString);
    }

    /**
     * mContext must be an Activity or the cast throws; the result comes back to that Activity's
     * onActivityResult under REQUEST_ID_ASSIGNMENT_ITEM. Pending rows open details through here.
     */
    private void goToAssignmentDetailActivity1(int pos) {
        Assignment a_model = mValues.get(pos);
        Intent intent = new Intent(mContext, AssignmentDetail.class);
        intent.putExtra(AssignmentDetail.ASSIGNMENT, a_model);
        ((Activity) mContext).startActivityForResult(intent, TaskChildAssignments.REQUEST_ID_ASSIGNMENT_ITEM);
    }

    /**
     * Same steps as goToAssignmentDetailActivity1, used by accepted rows.
     */
    private void goToAssignmentDetailActivity2(int pos) {
        Assignment a_model = mValues.get(pos);
        Intent intent = new Intent(mContext, AssignmentDetail.class);
        intent.putExtra(AssignmentDetail.ASSIGNMENT, a_model);
        ((Activity) mContext).startActivityForResult(intent, TaskChildAssignments.REQUEST_ID_ASSIGNMENT_ITEM);
    }

    /**
     * The accept icon, decline icon and content area share one onClick, which dispatches on the
     * tapped view's id.
     */
    public class PendingAssignmentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View mView;
        private Assignment mItem;

        TextView title, desc, from, mAvatar, start_date, end_date, time_created;
        ImageView acceptAssignment, declineAssignment;
        LinearLayout assignmentContent;

        public PendingAssignmentViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            assignmentContent = (LinearLayout) itemView.findViewById(R.id.layout_assignment_content);
            title = (TextView) itemView.findViewById(R.id.assignment_new_title);
            desc = (TextView) itemView.findViewById(R.id.assignment_new_desc);
            from = (TextView) itemView.findViewById(R.id.assignment_new_author);
            mAvatar = (TextView) itemView.findViewById(R.id.assignmentNewListItemColorAvatar);
            acceptAssignment = (ImageView) itemView.findViewById(R.id.accept_assignment_iv);
            declineAssignment = (ImageView) itemView.findViewById(R.id.decline_assignment_iv);

            acceptAssignment.setOnClickListener(this);
            declineAssignment.setOnClickListener(this);
            assignmentContent.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // a row being removed has no position any more
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            // The position is read at tap time, so rows shifted by earlier inserts or removals
            // still map to the item currently shown.
            switch (view.getId()) {
                case R.id.accept_assignment_iv:
                    // The Assignment is taken from mValues at the current position rather than
                    // from mItem, so it is the one now in this row.
                    updateAssignmentStatus("accepted", mValues.get(getAdapterPosition()), getAdapterPosition());
                    break;

                case R.id.decline_assignment_iv:
                    updateAssignmentStatus("declined", mValues.get(getAdapterPosition()), getAdapterPosition());
                    break;

                case R.id.layout_assignment_content:
                    goToAssignmentDetailActivity1(this.getAdapterPosition());
                    break;
            }
        }
    }

    /**
     * Only the content area is clickable here; accepted rows have no status buttons.
     */
    public class AcceptedAssignmentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Assignment mItem;
        TextView title, desc, mAvatar, expiryDate;
        LinearLayout assignmentContent;

        public AcceptedAssignmentViewHolder(View itemView) {
            super(itemView);
            assignmentContent = (LinearLayout) itemView.findViewById(R.id.layout_assignment_content);
            title = (TextView) itemView.findViewById(R.id.assignment_title);
            desc = (TextView) itemView.findViewById(R.id.assignment_desc);
            mAvatar = (TextView) itemView.findViewById(R.id.assignmentListItemColorAvatar);
            expiryDate = (TextView) itemView.findViewById(R.id.assignment_expiry_date);

            assignmentContent.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            switch (view.getId()) {

                case R.id.layout_assignment_content:
                    goToAssignmentDetailActivity2(this.getAdapterPosition());
                    break;
            }

        }
    }

    /**
     * Holds just the header label; it has no click handling.
     */
    public class SectionViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        private Assignment mItem;

        public SectionViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.section);
        }
    }

    /**
     * The OK action's listener is empty, so tapping it only dismisses the Snackbar. The
     * snackbar_text id comes from the design support library's Snackbar layout.
     */
    private void showSnackWithMessage(String message) {
        // Create the Snackbar
        Snackbar sb = Snackbar.make(rootView, message, Snackbar.LENGTH_LONG)
                .setAction("OK", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });

        // Color the "OK" button green
        sb.setActionTextColor(Color.GREEN);

        // Get the Snackbar's layout view
        View sbView = sb.getView();

        // Change Snackbar background to white
        sbView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));

        // Change snackbar text color
        TextView tv = (TextView) sbView.findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.BLACK);
        sb.show();
    }

    /**
     * Writes the status into two mirrored places, the recipient's received copy and the sender's
     * sent copy under the same message key, then deletes the recipient's newAssignments entry. The
     * two setValue calls have no listeners; only the delete waits for success before the row is
     * removed.
     */
    public void updateAssignmentStatus(final String status, final Assignment asgnmt, final int position) {
        final DatabaseReference usersTableRef = FirebaseDatabase.getInstance().getReference().child("users");
        final DatabaseReference assignmentsTableRef = FirebaseDatabase.getInstance().getReference().child("assignments");

        assignmentsTableRef
                .child(asgnmt.getRecipientUid())
                .child("received")
                .child(asgnmt.getMessageKey())
                .child("accepted")
                .setValue(status);

        assignmentsTableRef
                .child(asgnmt.getSenderUid())
                .child("sent")
                .child(asgnmt.getMessageKey())
                .child("accepted")
                .setValue(status);

        // Row removal and header cleanup run only after this delete succeeds, so on a failed
        // delete the row stays in the list.
        usersTableRef
                .child(asgnmt.getRecipientUid())
                .child("newAssignments")
                .child(asgnmt.getMessageKey())
                .removeValue()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // the row where it is now (rows may have moved since the tap), if the listener left it
                        removeItem(asgnmt);

                        // Drop the leading header when no new assignments remain under it
                        try {
                            // Example: [New, Accepted, B] after removal has the "Accepted
                            // assignments" header at index 1, so index 0 goes, leaving [Accepted,
                            // B]; a lone remaining header is removed too. Any exception is printed
                            // and not rethrown.
                            if (mValues.size() > 0) {
                                if (mValues.size() == 1 ? mValues.get(0).isSection()
                                        : mValues.get(1).isSection() && mValues.get(1).getSectionHeaderNaem().equals("Accepted assignments")) {
                                    mValues.remove(0);
                                    notifyItemRemoved(0);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        // Runs right after the writes are queued, before Firebase has confirmed any of them or the
        // row has left the list.
        if (mListener != null) {
            mListener.onListFragmentInteraction(asgnmt);
        }
    }

    /**
     * indexOf matches with equals, so only the first equal item is removed; an item no longer
     * present is ignored.
     */
    public void removeItem(Assignment asgnmt) {
        int pos = mValues.indexOf(asgnmt);
        if (pos >= 0) {
            mValues.remove(pos);
            notifyItemRemoved(pos);
        }
    }

    /**
     * Keeps the old item's position and sends a single change notice; an absent oldAssignment
     * leaves the list untouched.
     */
    public void replaceItem(Assignment oldAssignment, Assignment asgnmt) {
        int pos = mValues.indexOf(oldAssignment);
        if (pos >= 0) {
            mValues.set(pos, asgnmt);
            notifyItemChanged(pos);
        }
    }

    /**
     * Copies newList into a new list owned by the adapter, so later changes to newList, or to the
     * list passed to the constructor, no longer affect the rows; a full refresh is sent because
     * positions are not tracked.
     */
    public void setFilter(ArrayList<Assignment> newList) {
        mValues = new ArrayList<>();
        mValues.addAll(newList);
        notifyDataSetChanged();
    }

    /**
     * Empties the list in place, which also empties the caller's list while it is still shared,
     * then sends one range removal covering every old row.
     */
    public void clear() {
        int size = mValues.size();

        if (size > 0) {
            for (int i = 0; i < size; i++) {
                mValues.remove(0);
            }

            notifyItemRangeRemoved(0, size);
        }
    }

}
