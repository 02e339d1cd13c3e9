/*
 * Fills RecyclerView rows from a list of SelnorixContacts and routes taps on those rows to other
 * screens. Each row shows the name and number type. It also shows either the status or a hidden
 * number, and either a stored profile photo or a colored letter avatar. Each view holder owns a
 * MyChatsPresenter that downloads missing photos and reports back to that holder, and a file tag
 * set during binding keeps late downloads from reaching a reused row. A tap opens
 * SelnorixMessenger with a chat reference built from the current user's creation time and email. A
 * long press can open a dialog to assign a task or view the profile.
 */
package com.selnorix.ui.fragments.contacts;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnorix.R;
import com.selnorix.data.model.SelnorixContacts;
import com.selnorix.data.model.SelnorixContactsOnline;
import com.selnorix.ui.activities.CreateAssignmentActivity;
import com.selnorix.ui.fragments.myChats.MyChatsPresenter;
import com.selnorix.ui.messenger.SelnorixMessenger;
import com.selnorix.ui.profile.SelnorixProfileActivity;
import com.selnorix.ui.utils.Common;
import com.selnorix.ui.utils.RoundImage;
import com.squareup.picasso.Picasso;
import com.vanniktech.emoji.EmojiTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ContactsListAdapter extends RecyclerView.Adapter<ContactsListAdapter.ContactViewHolder> {

	/**
	 * The list the rows are read from. setFilter replaces it with a new list, while clearDataSet
	 * empties it in place and sends no change notification, so callers must notify the adapter
	 * themselves.
	 */
	public List<SelnorixContacts> contactList;
	private Context mContext;
	private String mCurrentUserId;
	private String mCurrentUserEmail;
	/**
	 * Boxed Long that stays null until setCurrentUserInfo runs.
	 */
	private Long mCurrentUserCreatedAt;
	/**
	 * Loaded once from R.array.colors_array and indexed by row position modulo its length to color
	 * letter avatars.
	 */
	private TypedArray colors;

	public ContactsListAdapter(List<SelnorixContacts> contactList, Context context) {
		this.contactList = contactList;
		this.mContext = context;
		colors = mContext.getResources().obtainTypedArray(R.array.colors_array);
	}

	@Override
	public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflated with no parent, so the row starts detached and RecyclerView attaches it.
		View itemView = LayoutInflater.from(mContext)
				.inflate(R.layout.selnorix_contact_row, null);

		return new ContactViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(ContactViewHolder holder, int position) {
		final SelnorixContacts contacts = contactList.get(position);
		holder.tvContactName.setText(contacts.getContactName());
		holder.tvMobileType.setText(contacts.getNumberType());

		// With no status the number is still set but made INVISIBLE, so the row keeps the same
		// layout space it has when a status is shown.
		if (contacts.getStatus() == null) {
			holder.tvPhoneNumber.setText(contacts.getContactNumber());
			holder.tvPhoneNumber.setVisibility(View.INVISIBLE);
		} else {
			holder.tvPhoneNumber.setText(contacts.getStatus());
			holder.tvPhoneNumber.setVisibility(View.VISIBLE);
		}

		if (contacts.getProfilePicLastUpdate() != null) {

			// Both visibilities are set on every bind because a reused holder may still have the
			// other mode showing.
			holder.tvViewAvatar.setVisibility(View.GONE);
			holder.ivContactImage.setVisibility(View.VISIBLE);

			// The file name ties the photo to its update marker; uid "u42" with marker 17 gives
			// ".../u42-17.jpg", so a newer picture gets a new name and an older file is not
			// reused.
			String downloadPath = Common.getProfilePhotosPath()
					+ "/" + contacts.getUid() + "-"
					+ contacts.getProfilePicLastUpdate() + ".jpg";

			File file = new File(downloadPath);
			// A download of this holder fills the image only while the holder still shows its file.
			holder.ivContactImage.setTag(file);

			if (!file.exists()) {
				// The recycled holder may still show, or be loading, another contact's picture.
				Picasso.with(mContext).cancelRequest(holder.ivContactImage);
				// The placeholder shows while the presenter downloads; the result comes back
				// through finishedDownloading on this same holder.
				holder.ivContactImage.setImageResource(R.drawable.person_image_empty);
				holder.myChatsPresenter.initializeImageDownload("", contacts.getProfilePicLastUpdate(),
						contacts.getUid());
			} else {
				// Cached files are decoded at 100 by 100 pixels and center-cropped into the round
				// image.
				Picasso.with(mContext)
						.load(file)
						.resize(100, 100)
						.centerCrop()
						.placeholder(R.drawable.person_image_empty)
						.into(holder.ivContactImage);
			}
		} else {
			holder.tvViewAvatar.setVisibility(View.VISIBLE);
			holder.ivContactImage.setVisibility(View.GONE);
			// Takes the first character of the name, so this branch needs a non-empty contact
			// name.
			holder.tvViewAvatar.setText(contacts.getContactName().substring(0, 1));
			// mutate() gives this row its own drawable state, so setting its color does not
			// recolor other rows that share the same background.
			GradientDrawable gradientDrawable = (GradientDrawable) holder.tvViewAvatar.getBackground().mutate();
			// With five colors, position 7 uses index 2; if the entry is not a color, the primary
			// color is used instead.
			int num = position % colors.length();
			gradientDrawable.setColor(colors.getColor(num, mContext.getResources().getColor(R.color.primary)));
		}
	}

	@Override
	public int getItemCount() {
		return contactList.size();
	}

	public void clearDataSet() {
		contactList.clear();
	}

	public void add(SelnorixContacts contact, int position) {
		contactList.add(position, contact);
		// Inserts at the given index and animates only that row, shifting later rows down by one.
		notifyItemInserted(position);
	}

	/**
	 * Once an email is given here, onClick uses these three fields rather than the values in
	 * default SharedPreferences.
	 */
	public void setCurrentUserInfo(String userUid, String email, long createdAt) {

		mCurrentUserId = userUid;
		mCurrentUserEmail = email;
		mCurrentUserCreatedAt = createdAt;
	}

	/**
	 * Handles taps, long presses and photo download callbacks for one row.
	 */
	public class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
			View.OnLongClickListener, MyChatsPresenter.DownloadListener {
		TextView tvViewAvatar, tvContactName, tvMobileType, tvUserUid, tvUserEmail, tvCreatedAt;
		EmojiTextView tvPhoneNumber;
		RoundImage ivContactImage;
		public MyChatsPresenter myChatsPresenter;

		public ContactViewHolder(View itemView) {
			super(itemView);
			tvViewAvatar = (TextView) itemView.findViewById(R.id.txtViewAvatar);
			tvContactName = (TextView) itemView.findViewById(R.id.tvContactName);
			tvPhoneNumber = (EmojiTextView) itemView.findViewById(R.id.tvPhoneNumber);
			tvMobileType = (TextView) itemView.findViewById(R.id.tvMobileType);
			tvCreatedAt = (TextView) itemView.findViewById(R.id.currentUserCreatedAt);
			tvUserEmail = (TextView) itemView.findViewById(R.id.currentUserEmail);
			tvUserUid = (TextView) itemView.findViewById(R.id.currentUserId);
			ivContactImage = (RoundImage) itemView.findViewById(R.id.user_pp);

			// Each holder gets its own presenter, so download callbacks always return to the
			// holder that asked for them; the tag check handles a holder that was rebound in the
			// meantime.
			myChatsPresenter = new MyChatsPresenter();
			myChatsPresenter.setDownloadListener(this);
			itemView.setOnClickListener(this);
			itemView.setOnLongClickListener(this);

		}

		@Override
		public void onClick(View v) {
			// The position is read against the current contactList, which may be a filtered copy
			// made by setFilter.
			SelnorixContacts user = contactList.get(getLayoutPosition());
			// Carries the photo update marker, uid and recipient id to the messenger as
			// EXTRA_OFYSECONTACTONLINE.
			SelnorixContactsOnline selnorixContactsOnline = new SelnorixContactsOnline();

			selnorixContactsOnline.setLastUpdateProfilePic(user.getProfilePicLastUpdate());
			selnorixContactsOnline.setUid(user.getUid());
			selnorixContactsOnline.setmRecipientId(user.getRecipientId());

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
			String user_id = prefs.getString("mCurrentUserId", null);
			String created_at = prefs.getString("mCurrentUserCreatedAt", null);
			String user_email = prefs.getString("mCurrentUserEmail", null);

			// Both branches put the same extras and differ only in where the current user's id,
			// creation time and email come from.
			if (mCurrentUserEmail != null) {
				String chatRef = user.createUniqueChatRef(mCurrentUserCreatedAt,
						mCurrentUserEmail);

				Intent i = new Intent(mContext, SelnorixMessenger.class);
				i.putExtra("EXTRA_CURRENT_USER_ID", mCurrentUserId);
				i.putExtra("EXTRA_RECIPIENT_ID", user.getRecipientId());
				i.putExtra("EXTRA_CHAT_REF", chatRef);
				i.putExtra("EXTRA_RECIPIENT_LIST_POS", String.valueOf(getLayoutPosition()));
				i.putExtra("EXTRA_RECIPIENT_USERNAME", user.getContactName());
				i.putExtra("EXTRA_RECIPIENT_PHONE_NUMBER", user.getContactNumber());
				i.putExtra("EXTRA_RECIPIENT_CREATED_AT", String.valueOf(user.getCreatedAt()));
				i.putExtra("EXTRA_RECIPIENT_EMAIL", user.getContactEmail());
				i.putExtra("EXTRA_OFYSECONTACTONLINE", selnorixContactsOnline);

				mContext.startActivity(i);

			} else {
				// The creation time is stored as a string preference and parsed here, so this path
				// needs that preference to be present and numeric.
				String chatRef = user.createUniqueChatRef(Long.parseLong(created_at),
						user_email);

				Intent i = new Intent(mContext, SelnorixMessenger.class);
				i.putExtra("EXTRA_CURRENT_USER_ID", user_id);
				i.putExtra("EXTRA_RECIPIENT_ID", user.getRecipientId());
				i.putExtra("EXTRA_CHAT_REF", chatRef);
				i.putExtra("EXTRA_RECIPIENT_LIST_POS", String.valueOf(getLayoutPosition()));
				i.putExtra("EXTRA_RECIPIENT_USERNAME", user.getContactName());
				i.putExtra("EXTRA_RECIPIENT_PHONE_NUMBER", user.getContactNumber());
				i.putExtra("EXTRA_RECIPIENT_CREATED_AT", String.valueOf(user.getCreatedAt()));
				i.putExtra("EXTRA_RECIPIENT_EMAIL", user.getContactEmail());
				i.putExtra("EXTRA_OFYSECONTACTONLINE", selnorixContactsOnline);

				mContext.startActivity(i);
			}

		}

		@Override
		public boolean onLongClick(View view) {
			// Only names that pass Common.isAlpha get the dialog, but the press is always reported
			// as handled by returning true.
			if (Common.isAlpha(contactList.get(getLayoutPosition()).getContactName())) {
				showDialogCreateAssignment(getLayoutPosition());
			}
			return true;
		}

		@Override
		public void startedDownloading() {

		}

		@Override
		public void finishedDownloading(File file) {
			// If the holder was rebound from contact A to contact B, its tag now points to B's
			// file, so A's download finishing later is ignored.
			if (!file.equals(ivContactImage.getTag())) {
				return;
			}

			Picasso.with(mContext)
					.load(file)
					.resize(100, 100)
					.centerCrop()
					.placeholder(R.drawable.person_image_empty)
					.into(ivContactImage);
		}

		@Override
		public void downloadProgress(double progress) {

		}

		@Override
		public void downloadFailed() {

		}
	}

	/**
	 * Indexes the current list, which may be filtered.
	 */
	public SelnorixContacts getDetails(int position) {
		return contactList.get(position);
	}

	private void showDialogCreateAssignment(final int selectedPos) {
		// Dialog item 0 starts a task assignment and item 1 opens the profile, matching the checks
		// in onClick.
		final CharSequence[] items = {"Assign a task", "View profile"};
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// The contact is looked up again when an item is picked, using the list current at
				// that moment and the position captured at the long press.
				SelnorixContacts user = contactList.get(selectedPos);
				if (item == 0) {
					Intent createAssignmentActivity = new Intent(mContext, CreateAssignmentActivity.class);
					createAssignmentActivity.putExtra("CONTACT", user);
					mContext.startActivity(createAssignmentActivity);
				} else if (item == 1) {
					Intent myProfileActivity = new Intent(mContext, SelnorixProfileActivity.class);
					myProfileActivity.putExtra("selnorix_contact_profile", user);
					mContext.startActivity(myProfileActivity);
				}
			}
		});
		builder.show();

	}

	/**
	 * Copies newList into a fresh ArrayList, so later changes to newList do not reach the adapter,
	 * then redraws every row.
	 */
	public void setFilter(ArrayList<SelnorixContacts> newList) {

		contactList = new ArrayList<>();
		contactList.addAll(newList);
		notifyDataSetChanged();
	}
}
