/*
 * Shows one chat image full screen with its sender and time, and lets the user share it. The
 * caller passes a ChatMessage and a directory path in the intent, and the image is loaded from a
 * local file named after the message key. The sender's display name is filled in later, when a
 * one-time read of the sender's user record returns and is matched against the device's contacts.
 */
package com.selnorix.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.selnorix.R;
import com.selnorix.data.model.ChatMessage;
import com.selnorix.data.model.SelnorixContactsOnline;
import com.selnorix.data.model.User;
import com.selnorix.remote.FirebaseConstants;
import com.selnorix.ui.utils.Common;
import com.selnorix.ui.utils.views.TouchImageView;
import com.squareup.picasso.Picasso;

import java.io.File;

public class PhotoViewerActivity extends AppCompatActivity {

    private static String TAG = PhotoViewerActivity.class.getSimpleName();
    private TextView senderName;
    /**
     * Intent extra keys; the caller should supply both, since initView reads the message and the
     * directory.
     */
    public static String CHAT_MESSAGE = "PhotoViewerChatMessage";
    public static String IMAGE_DIRECTORY = "ImageDirectory";

    private ChatMessage chatMessage;
    private String imageDirectory;

    /**
     * initIntent must run before initView, which reads both extras.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_viewer);
        initIntent();
        initView();
    }

    private void initIntent() {
        chatMessage = (ChatMessage) getIntent().getSerializableExtra(CHAT_MESSAGE);
        imageDirectory = getIntent().getStringExtra(IMAGE_DIRECTORY);
    }

    private void initView() {
        TouchImageView imageView = (TouchImageView) findViewById(R.id.image_view);
        senderName = (TextView) findViewById(R.id.sender_name);
        TextView date = (TextView) findViewById(R.id.date);
        ImageButton shareImage = (ImageButton)findViewById(R.id.action_share);

        checkContact();

        // Example: directory /images and key abc give /images/abc.jpg; the share button sends this
        // same File.
        final File image = new File(imageDirectory + "/" + chatMessage.getMessageKey() + ".jpg");
        Picasso.with(this).
                load(image).
                into(imageView);

        // The date and the time both come from the message's user timestamp, joined as "<day> at
        // <time>".
        date.setText(Common.getUserFriendlyDateForChat(getApplicationContext(),chatMessage.getTimeStampUser()) + " at " +
                Common.getUserTime(chatMessage.getTimeStampUser()));


        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage(image);
            }
        });


    }

    /**
     * Reads the "information" child of the sender's user record once, through FirebaseConstants.
     * The email prefix before "@" has its first character removed and is looked up among the
     * device's contacts. A match shows the contact's name; otherwise the raw prefix is shown. If
     * no record exists, the name view is left unchanged.
     */
    private void checkContact(){
        final String uid = chatMessage.getSender();

        FirebaseConstants.getUserTableDatabase(uid).child("information").addListenerForSingleValueEvent(new ValueEventListener(){
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                User user = dataSnapshot.getValue(User.class);
                if (user == null) return;
                String email = user.getEmail();
                String emailParts[] = email.split("@");
                String number = Common.removeFirstCharacter(emailParts[0]);
                SelnorixContactsOnline selnorixContactsOnline = Common.contactDetail(getApplicationContext(),number);

                String username;
                if (selnorixContactsOnline == null){
                    // An unmatched sender shows the prefix with its first character kept.
                    username = emailParts[0];
                } else {
                    username = selnorixContactsOnline.name;
                }

                senderName.setText(username);
                Log.e(TAG, "Username value = " + user.getEmail());

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Sends the file as a jpg stream through the system chooser, titled "Share".
     */
    private void shareImage(File image){
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpg");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
        startActivity(Intent.createChooser(share,"Share"));
    }


}
