/*
 * Shows the assignments the user created in a RecyclerView, one row per Assignment, and opens a
 * detail screen when a row is tapped. The adapter works directly on the list given to its
 * constructor, so refillAdapter and any outside change to that list affect the same rows. Binding
 * resolves the recipient's display name through Common.contactDetail, builds the status and
 * due-date line, and tints the avatar and text with the assignment's color. A tap sends the tapped
 * Assignment as a Serializable extra and expects a result under
 * MyCreatedAssignments.REQUEST_ID_ASSIGNMENT_ITEM.
 */
package com.selnorix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnorix.R;
import com.selnorix.data.model.Assignment;
import com.selnorix.data.model.SelnorixContactsOnline;
import com.selnorix.ui.fragments.tasks.activities.MyCreatedAssignments;
import com.selnorix.ui.fragments.tasks.activities.MyCreatedAssignmentsDetail;
import com.selnorix.ui.utils.Common;

import java.util.ArrayList;

public class CreatedAssignmentsListAdapter extends RecyclerView.Adapter<CreatedAssignmentsListAdapter.ViewHolder> {

    /**
     * Same list object the caller passed in, not a copy; it is public, so any change made from
     * outside has to be followed by a notify call before the RecyclerView sees it.
     */
    public ArrayList<Assignment> mValues;

    private static final String TAG = CreatedAssignmentsListAdapter.class.getSimpleName();
    /**
     * Must be an Activity, because the click handler casts it to start the detail screen for a
     * result.
     */
    private Context mContext;

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, desc, mAvatar, expiryDate;
        LinearLayout assignmentContent;
        public ViewHolder(View itemView) {
            super(itemView);
            assignmentContent = itemView.findViewById(R.id.layout_assignment_content);
            title = itemView.findViewById(R.id.assignment_title);
            desc =  itemView.findViewById(R.id.assignment_desc);
            mAvatar = itemView.findViewById(R.id.assignmentListItemColorAvatar);
            expiryDate = itemView.findViewById(R.id.assignment_expiry_date);

            assignmentContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition gives the row's current index, so the lookup stays
                    // correct after refillAdapter has shifted rows down.
                    Assignment a_model = mValues.get(getAdapterPosition());

                    Intent intent = new Intent(mContext, MyCreatedAssignmentsDetail.class);
                    intent.putExtra(MyCreatedAssignmentsDetail.ASSIGNMENT, a_model);
                    ((Activity)mContext).startActivityForResult(intent, MyCreatedAssignments.REQUEST_ID_ASSIGNMENT_ITEM);
                }
            });
        }
    }

    public CreatedAssignmentsListAdapter(ArrayList<Assignment> sentMessagesList, Context mContext) {
        mValues = sentMessagesList;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.created_assignment_list_row,parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Assignment item = mValues.get(position);
        String contact_name=null;
        // A null entry skips all binding, so a reused holder keeps whatever it last displayed.
        if(item != null){

            // Looks up a saved contact by the recipient number with its first character removed;
            // when none is found, the raw number is shown instead.
            SelnorixContactsOnline contact = Common.contactDetail(mContext, Common.removeFirstCharacter(item.getRecipientNumber()));
            if(contact!=null){
                contact_name = contact.name;
            }else{
                contact_name = item.getRecipientNumber();
            }

            holder.title.setText(item.getAssignmentTitle());
            // Visibility is set in both branches because holders are reused and may still be
            // hidden from an earlier row; the body must not be null for this comparison.
            if(item.getAssignmentBody().equals("")) {
                holder.desc.setVisibility(View.GONE);
            }else{
                holder.desc.setVisibility(View.VISIBLE);
                holder.desc.setText(item.getAssignmentBody());
            }
            // The avatar letter is the title's first character, so the title needs at least one
            // character.
            holder.mAvatar.setText(item.getAssignmentTitle().substring(0,1));
            holder.mAvatar.getBackground().setColorFilter(item.getAvatarColor(), PorterDuff.Mode.SRC_ATOP);

            // "no due date" marks an assignment without a deadline; any other value must parse as
            // a long before Common.getTimeInfront gets it.
            if(!item.getExpiryDate().equals("no due date")) {
                holder.expiryDate.setText("To: "+contact_name+", Status: "+item.getAccepted()+", "+Common.getTimeInfront(Long.parseLong(item.getExpiryDate())));
                holder.expiryDate.setTextColor(item.getAvatarColor());
            }else{
                holder.expiryDate.setText("To: "+contact_name+", Status: "+item.getAccepted());
                holder.expiryDate.setTextColor(item.getAvatarColor());
            }
             // Every branch sets a background so a reused holder never keeps an earlier row's
             // color: "declined" gets grey_200, "pending" gets grey_0, and any other status gets
             // light_green_50.
             if(item.getAccepted().equals("declined")){
                holder.assignmentContent.setBackgroundColor(mContext.getResources().getColor(R.color.grey_200));
             }
             else if(item.getAccepted().equals("pending")){
                holder.assignmentContent.setBackgroundColor(mContext.getResources().getColor(R.color.grey_0));
             }
             else{
                holder.assignmentContent.setBackgroundColor(mContext.getResources().getColor(R.color.light_green_50));
            }
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Inserts at the top of the shared list and notifies only position 0, so existing rows shift
     * down by one without a full rebind.
     */
    public void refillAdapter(Assignment asgnmt) {
        mValues.add(0, asgnmt);
        notifyItemInserted(0);
    }
}
