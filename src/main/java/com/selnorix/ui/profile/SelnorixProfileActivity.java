/*
 * Shows a profile: the signed-in user's own (no extra), with the status and both photos editable,
 * or a contact's (extra selnorix_contact_profile, a SelnorixContacts), read only. Status and photo
 * times come from users/<uid>/information; a photo is kept on the phone as <uid>-<time>.jpg and
 * downloaded through SelnorixProfilePresenter when it is not there yet. A tap on a photo shows it
 * full screen.
 */
package com.selnorix.ui.profile;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.selnorix.FireChatHelper.ExtraIntent;
import com.selnorix.R;
import com.selnorix.data.model.SelnorixContacts;
import com.selnorix.data.model.User;
import com.selnorix.remote.FirebaseConstants;
import com.selnorix.ui.utils.Common;
import com.squareup.picasso.Picasso;
import com.vanniktech.emoji.EmojiTextView;

import java.io.File;
import java.util.Date;

import de.hdodenhof.circleimageview.CircleImageView;

public class SelnorixProfileActivity extends AppCompatActivity implements SelnorixProfilePresenter.UploadListener,
        SelnorixProfilePresenter.DownloadListener, SelnorixProfilePresenter.UpdateStatusListener {

    private static final String TAG = SelnorixProfileActivity.class.getSimpleName();

    /**
     * The two request codes let onActivityResult tell a picked profile photo from a picked cover
     * photo.
     */
    private static final int PICK_PROFILE_IMAGE_REQUEST = 1;
    private static final int PICK_COVER_IMAGE_REQUEST = 2;

    @BindView(R.id.tvPhoneNumber)
    TextView phone_number;
    @BindView(R.id.tvPhoneNumberType)
    TextView phone_number_type;
    @BindView(R.id.tvSelnorixPhoneNumber)
    TextView selnorix_phone_number;
    @BindView(R.id.username_title)
    TextView username;
    @BindView(R.id.tvSelnorixPhoneNumberType)
    TextView selnorix_phone_number_type;
    @BindView(R.id.main_textview_title)
    TextView mainTextViewTitle;
    @BindView(R.id.edit_cover_pic_layout)
    ViewGroup editCoverPicLayout;
    @BindView(R.id.edit_profile_pic_layout)
    ViewGroup editProfilePicLayout;
    @BindView(R.id.edit_status_layout)
    ViewGroup editStatusLayout;
    @BindView(R.id.status_body)
    EmojiTextView statusBody;
    @BindView(R.id.main_imageview_placeholder)
    ImageView coverPhotoPlaceHolder;
    @BindView(R.id.profile_picture)
    CircleImageView profilePhotoPlaceHolder;
    @BindView(R.id.edit_status_icon)
    ImageView editStatusIcon;

    /**
     * The presenter reports uploads, downloads and status changes back to this activity through
     * the three listener interfaces it implements.
     */
    private SelnorixProfilePresenter presenter;

    /**
     * The contact whose profile is shown; null for the signed-in user's own profile.
     */
    private SelnorixContacts contact;
    /**
     * The uid whose profile is shown. It keys the database read in onCreate, the local photo file
     * names and every upload and status update.
     */
    private String uid;

    /**
     * Local files of the photos shown, null while there is none.
     */
    private File profilePicFile, coverPicFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selnorix_profile);
        ButterKnife.bind(this);

        // All three listeners are registered before the database read below can start a download,
        // so every presenter callback reaches this activity.
        presenter = new SelnorixProfilePresenter();
        presenter.setUploadListener(this);
        presenter.setDownloadListener(this);
        presenter.setUpdateStatusListener(this);

        // When the extra is missing this is null, and the activity shows the signed-in user's own
        // profile.
        contact = (SelnorixContacts) getIntent().getSerializableExtra("selnorix_contact_profile");
        if (contact != null) {
            uid = contact.getUid();
            mainTextViewTitle.setText(contact.getContactName());
            username.setText(contact.getContactName());
            phone_number.setText(contact.getContactNumber());
            phone_number_type.setText(contact.getNumberType());
            // A contact's profile can only be looked at.
            editCoverPicLayout.setVisibility(View.GONE);
            editProfilePicLayout.setVisibility(View.GONE);
            editStatusIcon.setVisibility(View.GONE);
            // Disabling the layout stops a tap from reaching addStatusLayoutClicked, so a
            // contact's status cannot be edited.
            editStatusLayout.setEnabled(false);
        } else {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            uid = prefs.getString("mCurrentUserId", null);
            // The displayed phone number is the part of the signed-in user's stored email before
            // the '@'.
            String number = Common.readPhoneNumberFromEmail(prefs.getString("mCurrentUserEmail", null));
            mainTextViewTitle.setText("My profile");
            username.setText(number);
            phone_number.setText(number);
            phone_number_type.setText("Mobile");
        }

        // The information node is read once, not watched. Later changes made elsewhere are not
        // shown until the activity is created again; changes made here come back through the
        // presenter callbacks.
        FirebaseConstants.getUserTableDatabase(uid).child("information").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The node maps to User. If it does not exist the result is null, and nothing is
                // filled in or downloaded.
                User user = dataSnapshot.getValue(User.class);
                if (user == null) return;
                if (dataSnapshot.hasChild("status")) {
                    // The status is read straight from the snapshot's child rather than through
                    // User.
                    statusBody.setText(dataSnapshot.child("status").getValue().toString());
                }
                selnorix_phone_number.setText(Common.readPhoneNumberFromEmail(user.getEmail()));
                selnorix_phone_number_type.setText("Selnorix");

                if (user.getLastUpdateProfilePic() != null) {
                    // The local name joins the uid and the last update time; for example, uid u1
                    // with time 42 gives ProfilePhotos/u1-42.jpg. A newer upload therefore gets a
                    // new name, and an older file on the phone is never shown for it.
                    profilePicFile = new File(Common.getProfilePhotosPath() + "/" + uid + "-" + user.getLastUpdateProfilePic() + ".jpg");
                    // A download starts only when that file is missing. showPhotos below skips a
                    // missing file, and finishedDownloading calls showPhotos again once the
                    // download ends.
                    if (!profilePicFile.exists()) {
                        presenter.initializeImageDownload(user.getProfileImage(), SelnorixProfilePresenter.TYPE_PROFILE, user.getLastUpdateProfilePic(), uid);
                    }
                }
                if (user.getLastUpdateCoverPic() != null) {
                    coverPicFile = new File(Common.getCoverPicsPath() + "/" + uid + "-" + user.getLastUpdateCoverPic() + ".jpg");
                    if (!coverPicFile.exists()) {
                        presenter.initializeImageDownload(user.getCoverImage(), SelnorixProfilePresenter.TYPE_COVER, user.getLastUpdateCoverPic(), uid);
                    }
                }
                // Shows whichever photos are already on the phone. A photo still downloading
                // appears when finishedDownloading fires.
                showPhotos();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Shows each photo whose local file is there.
     */
    private void showPhotos() {
        // Picasso loads the local file asynchronously. The placeholder shows until the file is
        // decoded.
        if (profilePicFile != null && profilePicFile.exists()) {
            Picasso.with(this)
                    .load(profilePicFile)
                    .placeholder(R.drawable.person_image_empty)
                    .into(profilePhotoPlaceHolder);
        }
        if (coverPicFile != null && coverPicFile.exists()) {
            Picasso.with(this)
                    .load(coverPicFile)
                    .into(coverPhotoPlaceHolder);
        }
    }

    @OnClick(R.id.edit_cover_pic_layout)
    public void coverPicLayoutClicked(View view) {
        pickImage(PICK_COVER_IMAGE_REQUEST);
    }

    @OnClick(R.id.edit_profile_pic_layout)
    public void profilePicLayoutClicked(View view) {
        pickImage(PICK_PROFILE_IMAGE_REQUEST);
    }

    /**
     * ACTION_GET_CONTENT with an image type lets any app that provides images answer. The choice
     * comes back to onActivityResult with this request code.
     */
    private void pickImage(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, requestCode);
    }

    @OnClick(R.id.edit_status_layout)
    public void addStatusLayoutClicked(View view) {
        // The field starts with the status currently shown, so the user edits it rather than
        // retyping it.
        final EditText etStatus = new EditText(this);
        etStatus.setSingleLine();
        etStatus.setText(statusBody.getText());
        new AlertDialog.Builder(this)
                .setTitle("Status")
                .setView(etStatus)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The new text goes to the presenter. The shown status changes only when
                        // finishedUpdatingStatus is called back.
                        presenter.updateStatus(uid, etStatus.getText().toString());
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    @OnClick(R.id.main_imageview_placeholder)
    public void coverPicClicked(View view) {
        // coverPicFile is null until the information read in onCreate finds a cover photo time.
        // showFullScreen then does nothing.
        showFullScreen(coverPicFile);
    }

    @OnClick(R.id.profile_picture)
    public void profilePicClicked(View view) {
        showFullScreen(profilePicFile);
    }

    private void showFullScreen(File imageFile) {
        // Nothing to show before the photo is on the phone.
        if (imageFile == null || !imageFile.exists()) return;
        Intent intent = new Intent(this, ProfileImagesFullScreen.class);
        intent.putExtra(ExtraIntent.EXTRA_PROFILE_IMAGES_PATH, imageFile.getAbsolutePath());
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result with no data starts no upload.
        if (resultCode != Activity.RESULT_OK || data == null) return;
        // One millisecond timestamp string serves both as the stored update time and, in
        // finishedUploading, as part of the local file name.
        String time = String.valueOf(new Date().getTime());
        if (requestCode == PICK_PROFILE_IMAGE_REQUEST) {
            // The last two names are the information children for the update time and the image
            // URL. They come back in finishedUploading, which writes them and chooses the local
            // file by the URL column.
            presenter.initializeUploadImage(data.getData(), uid, time, "lastUpdateProfilePic", "profileImage", this);
        } else if (requestCode == PICK_COVER_IMAGE_REQUEST) {
            presenter.initializeUploadImage(data.getData(), uid, time, "lastUpdateCoverPic", "coverImage", this);
        }
    }

    @Override
    public void startedUploading() {
        Toast.makeText(this, "Uploading...", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void finishedUploading(String uid, String imageUrlColumn, String updateTimeColumn, String downloadUri, String time) {
        // Writing the download URL and the time under the user's information node is what lets the
        // read in onCreate find the new photo and its file name on the next visit.
        FirebaseConstants.getUserTableDatabase(uid).child("information").child(imageUrlColumn).setValue(downloadUri);
        FirebaseConstants.getUserTableDatabase(uid).child("information").child(updateTimeColumn).setValue(time);
        if (imageUrlColumn.equals("profileImage")) {
            // Only "profileImage" selects the profile file; any other column name is treated as
            // the cover. showPhotos shows the photo only once this file exists.
            profilePicFile = new File(Common.getProfilePhotosPath() + "/" + uid + "-" + time + ".jpg");
        } else {
            coverPicFile = new File(Common.getCoverPicsPath() + "/" + uid + "-" + time + ".jpg");
        }
        showPhotos();
    }

    @Override
    public void uploadProgress(int progress) {
        // Progress is only logged; nothing on screen shows it.
        Log.d(TAG, "upload progress = " + progress);
    }

    @Override
    public void uploadFailed(Uri imageUri) {
        Toast.makeText(this, "Upload failed", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void startedDownloading() {

    }

    @Override
    public void finishedDownloading() {
        // Both files are checked again, so whichever download finished is now shown.
        showPhotos();
    }

    @Override
    public void downloadFailed() {
        Log.e(TAG, "photo download failed");
    }

    @Override
    public void downloadProgress(double progress) {

    }

    @Override
    public void finishedUpdatingStatus(String message) {
        // The message passed back is shown as the new status.
        statusBody.setText(message);
    }

    @Override
    public void failedUpdatingStatus(String message) {
        // The status shown stays unchanged; only the presenter's message is shown.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
