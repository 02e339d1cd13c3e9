package com.selnorix.ui.fragments.myChats;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnorix.R;
import com.selnorix.data.model.SelnorixContacts;
import com.selnorix.data.model.SelnorixContactsOnline;
import com.selnorix.ui.activities.CreateAssignmentActivity;
import com.selnorix.ui.messenger.SelnorixMessenger;
import com.selnorix.ui.profile.SelnorixProfileActivity;
import com.selnorix.ui.utils.Common;
import com.selnorix.ui.utils.RoundImage;
import com.squareup.picasso.Picasso;
import com.vanniktech.emoji.EmojiTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// transmits user's chats data to be visualized on the UI

public class MyChatsListAdapter extends RecyclerView.Adapter<MyChatsListAdapter.MyChatsViewHolder> {
    private List<SelnorixContactsOnline> mValues;
    private Context mContext;
    private String mCurrentUserId, mCurrentUserEmail;
    private final MyChatsFragment.OnListFragmentInteractionListener mListener;
    private TypedArray colors;
    private Long mCurrentUserCreatedAt;
    private int list_or_grid;

    public MyChatsListAdapter(List<SelnorixContactsOnline> items, Context context,
                              MyChatsFragment.OnListFragmentInteractionListener listener, int list_or_grid) {
        mValues = items;
        mContext = context;
        mListener = listener;
        this.list_or_grid = list_or_grid;

        // initialize default colors used as the avatars' background
        colors = mContext.getResources().obtainTypedArray(R.array.colors_array);
    }

    // inflate a list or grid row depending on the display mode
    @Override
    public MyChatsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (list_or_grid == 0) {
            v = LayoutInflater.from(mContext).inflate(R.layout.my_chats_list_row, null);
        } else {
            v = LayoutInflater.from(mContext).inflate(R.layout.my_chats_grid_row, null);
        }
        return new MyChatsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyChatsViewHolder holder, int position) {
        // initialize holder item
        holder.mItem = mValues.get(position);

        // set though username item the name of current chat item
        holder.mc_username.setText(holder.mItem.name);

        String mMessageType = holder.mItem.messageType;
        String mLastMessage = holder.mItem.lastMessage;

        if (mMessageType.contains("message_with_image")) {
            holder.mc_last_message.setText("Image");
        } else if (mMessageType.equals("message_with_audio")) {
            holder.mc_last_message.setText("Voice");
        } else if (mMessageType.equals("message_with_pdf")) {
            holder.mc_last_message.setText("Document");
        } else if (mMessageType.equals("message_with_music")) {
            holder.mc_last_message.setText("Audio");
        } else if (mMessageType.equals("message_with_video")) {
            holder.mc_last_message.setText("Video");
        } else if (!mLastMessage.equals("Message recalled")) {
            String[] array = mLastMessage.split("\n");
            if (array.length > 1) {
                if (array[0].length() > 45) {
                    mLastMessage = array[0].substring(0, 45).concat("...");
                } else {
                    mLastMessage = array[0].concat("...");
                }
            } else {
                if (mLastMessage.length() > 45) {
                    mLastMessage = mLastMessage.substring(0, 45).concat("...");
                }
            }

            holder.mc_last_message.setText(mLastMessage);
        } else {
            holder.mc_last_message.setText("New message");
        }
        String msg_date = Common.getDateString(holder.mItem.lastUpdated);
        String today_date = Common.getDateString(System.currentTimeMillis());
        if (today_date.compareTo(msg_date) == 0) {
            holder.mc_timestamp.setText(Common.getUserTime(holder.mItem.lastUpdated));
        } else {
            holder.mc_timestamp.setText(Common.getUserFriendlyDate(holder.mView.getContext(), holder.mItem.lastUpdated));
        }

        String profile_pic = holder.mItem.getProfilePic();
        // add user pp
        if (!profile_pic.equals("no image")) {
            holder.mc_view_avatar.setVisibility(View.GONE);
            String imagePath = Common.getProfilePhotosPath() + "/" + holder.mItem.uid + "-" + holder.mItem.lastUpdateProfilePic + ".jpg";
            File profileImageFile = new File(imagePath);
            if (list_or_grid == 0) {
                if (!profileImageFile.exists()) {
                    // The recycled holder may still show, or be loading, another chat's picture.
                    Picasso.with(mContext).cancelRequest(holder.mc_profile_pic);
                    holder.mc_profile_pic.setImageResource(R.drawable.person_image_empty);
                    holder.myChatsPresenter.initializeImageDownload(holder.mItem.getProfilePic(),
                            holder.mItem.lastUpdateProfilePic, holder.mItem.mRecipientId);
                } else {
                    Picasso.with(mContext)
                            .load(profileImageFile)
                            .resize(100, 100)
                            .centerCrop()
                            .placeholder(R.drawable.person_image_empty)
                            .into(holder.mc_profile_pic);
                }
                holder.mc_profile_pic.setVisibility(View.VISIBLE);
            } else {
                if (!profileImageFile.exists()) {
                    Picasso.with(mContext).cancelRequest(holder.mc_profile_pic_grid);
                    holder.mc_profile_pic_grid.setImageResource(R.drawable.person_image_empty);
                    holder.myChatsPresenter.initializeImageDownload(holder.mItem.getProfilePic(),
                            holder.mItem.lastUpdateProfilePic,holder.mItem.uid);
                } else {
                    Picasso.with(mContext)
                            .load(profileImageFile)
                            .placeholder(R.drawable.person_image_empty)
                            .into(holder.mc_profile_pic_grid);
                }
                holder.mc_profile_pic_grid.setVisibility(View.VISIBLE);
            }

        } else {
            // if user doesn't has a profile photo then set as the avatar the first letter of the username
            holder.mc_view_avatar.setVisibility(View.VISIBLE);
            (list_or_grid == 0 ? holder.mc_profile_pic : holder.mc_profile_pic_grid).setVisibility(View.GONE);
            holder.mc_view_avatar.setText(holder.mItem.name.substring(0, 1));

            // change the avatar background color to a color from the list, picked by row position
            GradientDrawable draw = (GradientDrawable) holder.mc_view_avatar.getBackground().mutate();
            int pos = position % colors.length();
            draw.setColor(colors.getColor(pos, mContext.getResources().getColor(R.color.primary)));
        }

        if (holder.mItem.unreadCount == 0) {
            holder.mc_count_layout.setVisibility(View.GONE);
            holder.mc_timestamp.setTextColor(mContext.getResources().getColor(R.color.grey_500));
        } else {
            holder.mc_count_view.setText(String.valueOf(holder.mItem.unreadCount));
            holder.mc_count_layout.setVisibility(View.VISIBLE);
            holder.mc_timestamp.setTextColor(mContext.getResources().getColor(R.color.primary));
            holder.mc_count_imageView.setColorFilter(mContext.getResources().getColor(R.color.primary));
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public void add(SelnorixContactsOnline item, int position) {
        mValues.add(position, item);
        notifyItemInserted(position);
    }

    public void setCurrentUserInfo(String currentUserId, String currentUserEmail, long createdAt) {
        mCurrentUserId = currentUserId;
        mCurrentUserEmail = currentUserEmail;
        mCurrentUserCreatedAt = createdAt;
    }

    public class MyChatsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener, MyChatsPresenter.DownloadListener {
        public MyChatsPresenter myChatsPresenter;
        View mView, mc_count_layout;
        TextView mc_username, mc_view_avatar, mc_count_view, mc_timestamp;
        EmojiTextView mc_last_message;
        RoundImage mc_profile_pic;
        ImageView mc_profile_pic_grid;
        ImageView mc_count_imageView;
        LinearLayout mc_indicator_for_photo_message, mc_indicator_for_audio_message;

        private SelnorixContactsOnline mItem;

        public MyChatsViewHolder(View view) {
            super(view);

            mView = view;

            // initialize current layout views
            mc_username = (TextView) view.findViewById(R.id.tvContactName);
            mc_last_message = (EmojiTextView) view.findViewById(R.id.tvLastMessage);
            mc_view_avatar = (TextView) view.findViewById(R.id.txtViewAvatar);
            mc_count_view = (TextView) view.findViewById(R.id.count);
            mc_timestamp = (TextView) view.findViewById(R.id.timestamp);
            mc_count_imageView = (ImageView) view.findViewById(R.id.imageView_count);
            mc_indicator_for_photo_message = (LinearLayout) view.findViewById(R.id.indicator_for_photo_message);
            mc_indicator_for_audio_message = (LinearLayout) view.findViewById(R.id.indicator_for_audio_message);
            mc_count_layout = view.findViewById(R.id.layout_count);
            if (list_or_grid == 0) {
                mc_profile_pic = (RoundImage) view.findViewById(R.id.user_pp);
            } else {
                mc_profile_pic_grid = (ImageView) view.findViewById(R.id.user_pp);
            }
            myChatsPresenter = new MyChatsPresenter();

            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            myChatsPresenter.setDownloadListener(this);
        }

        @Override
        public void onClick(View view) {
            SelnorixContactsOnline selectedUser = mValues.get(getLayoutPosition());

            // get current user chat data
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            String current_user_id = preferences.getString("mCurrentUserId", null);
            String current_user_created_at = preferences.getString("mCurrentUserCreatedAt", null);
            String current_user_email = preferences.getString("mCurrentUserEmail", null);

            if (mCurrentUserEmail != null) {
                Log.e("ContactsListAdapter", String.valueOf(mCurrentUserCreatedAt) + ", " + mCurrentUserEmail + ", " + selectedUser.getmRecipientId());

                // generate the unique chat id using current and recipient user data
                String mChatRef = selectedUser.createUniqueChatRef(mCurrentUserCreatedAt, mCurrentUserEmail);

                Intent intent = new Intent(mContext, SelnorixMessenger.class);
                intent.putExtra("EXTRA_CURRENT_USER_ID", mCurrentUserId);
                intent.putExtra("EXTRA_RECIPIENT_ID", selectedUser.getmRecipientId());
                intent.putExtra("EXTRA_CHAT_REF", mChatRef);
                intent.putExtra("EXTRA_RECIPIENT_LIST_POS", String.valueOf(getLayoutPosition()));
                intent.putExtra("EXTRA_RECIPIENT_USERNAME", selectedUser.name);
                intent.putExtra("EXTRA_RECIPIENT_PHONE_NUMBER", selectedUser.phoneNumber);
                intent.putExtra("EXTRA_RECIPIENT_CREATED_AT", String.valueOf(selectedUser.getCreatedAt()));
                intent.putExtra("EXTRA_RECIPIENT_EMAIL", selectedUser.getUserEmail());
                intent.putExtra("EXTRA_RECIPIENT_PROFILE_PIC", selectedUser.getProfilePic());
                intent.putExtra("EXTRA_OFYSECONTACTONLINE", selectedUser);
                mContext.startActivity(intent);
            } else {
                Log.e("ContactsListAdapter", current_user_created_at + "," + current_user_email + "," + selectedUser.getmRecipientId());

                // generate the unique chat id using the stored current user data
                String mChatRef = selectedUser.createUniqueChatRef(Long.parseLong(current_user_created_at), current_user_email);

                Intent intent = new Intent(mContext, SelnorixMessenger.class);
                intent.putExtra("EXTRA_CURRENT_USER_ID", current_user_id);
                intent.putExtra("EXTRA_RECIPIENT_ID", selectedUser.getmRecipientId());
                intent.putExtra("EXTRA_CHAT_REF", mChatRef);
                intent.putExtra("EXTRA_RECIPIENT_LIST_POS", String.valueOf(getLayoutPosition()));
                intent.putExtra("EXTRA_RECIPIENT_USERNAME", selectedUser.name);
                intent.putExtra("EXTRA_RECIPIENT_PHONE_NUMBER", selectedUser.phoneNumber);
                intent.putExtra("EXTRA_RECIPIENT_CREATED_AT", String.valueOf(selectedUser.getCreatedAt()));
                intent.putExtra("EXTRA_RECIPIENT_EMAIL", selectedUser.getUserEmail());
                intent.putExtra("EXTRA_RECIPIENT_PROFILE_PIC", selectedUser.getProfilePic());
                intent.putExtra("EXTRA_OFYSECONTACTONLINE", selectedUser);
                mContext.startActivity(intent);
            }
        }

        @Override
        public boolean onLongClick(View view) {

            if (Common.isAlpha(mValues.get(getLayoutPosition()).name)) {

                //create dialog
                showDialogCreateAssignment(getLayoutPosition());
            }
            return true;
        }

        private void showDialogCreateAssignment(final int selectedPos) {

            final CharSequence[] items = {"Assign a task", "View profile"};

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setItems(items, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int item) {

                    SelnorixContacts o_contacts = new SelnorixContacts();
                    o_contacts.setContactName(mValues.get(selectedPos).name);
                    o_contacts.setContactNumber(mValues.get(selectedPos).phoneNumber);
                    o_contacts.setNumberType("Mobile");
                    o_contacts.setUid(mValues.get(selectedPos).uid);
                    o_contacts.setCreatedAt(mValues.get(selectedPos).getCreatedAt());
                    o_contacts.setContactEmail(mValues.get(selectedPos).userEmail);
                    o_contacts.setRecipientId(mValues.get(selectedPos).mRecipientId);

                    if (item == 0) {
                        //launch create assignment activity
                        Intent i = new Intent(mContext, CreateAssignmentActivity.class);
                        i.putExtra("CONTACT", o_contacts);
                        mContext.startActivity(i);
                    } else if (item == 1) {
                        //View profile activity
                        Intent i = new Intent(mContext, SelnorixProfileActivity.class);
                        i.putExtra("selnorix_contact_profile", o_contacts);
                        mContext.startActivity(i);
                    }
                }
            });
            builder.show();
        }

        @Override
        public void startedDownloading() {

        }

        @Override
        public void finishedDownloading(File downloadPath) {
            // The holder may show another chat by now; only its own picture goes in.
            if (!downloadPath.getName().equals(mItem.uid + "-" + mItem.lastUpdateProfilePic + ".jpg")) {
                return;
            }
            if (list_or_grid == 0) {
                Picasso.with(mContext)
                        .load(downloadPath)
                        .resize(100, 100)
                        .centerCrop()
                        .placeholder(R.drawable.person_image_empty)
                        .into(mc_profile_pic);
            } else {
                Picasso.with(mContext)
                        .load(downloadPath)
                        .placeholder(R.drawable.person_image_empty)
                        .into(mc_profile_pic_grid);
            }
        }

        @Override
        public void downloadProgress(double progress) {

        }

        @Override
        public void downloadFailed() {

        }
    }


    public void setFilter(ArrayList<SelnorixContactsOnline> newList) {
        mValues = new ArrayList<>();
        mValues.addAll(newList);
        notifyDataSetChanged();
    }
}
