/*
 * Runs a two-person chat screen backed by Firebase Realtime Database and Storage. onCreate reads
 * the recipient, the chat key and both user IDs from the launching Intent and builds references
 * under selnorixChats/<chatRef>. It then attaches a child listener to the current user's copy of
 * the messages, and each message passes through addDateLabel into MessageChatAdapter. Outgoing
 * text, image, audio and PDF messages are drawn in the list, written under both the sender's and
 * the recipient's node, and stamp both users' lastUpdated. SelnorixChatPresenter uploads the files
 * and sends push notifications, then calls back into this activity through the listener interfaces
 * it implements.
 */
package com.selnorix.ui.messenger;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.selnorix.R;
import com.selnorix.adapter.MessageChatAdapter;
import com.selnorix.data.model.ChatMessage;
import com.selnorix.data.model.MessageMeta;
import com.selnorix.data.model.NotificationData;
import com.selnorix.data.model.SelnorixContactsOnline;
import com.selnorix.data.model.User;
import com.selnorix.remote.FirebaseConstants;
import com.selnorix.ui.camera.ImagePicker;
import com.selnorix.ui.messenger.interfaces.CheckPermissionsListener;
import com.selnorix.ui.messenger.presenter.SelnorixChatPresenter;
import com.selnorix.ui.messenger.view.ChatScrollListener;
import com.selnorix.ui.utils.Common;
import com.selnorix.ui.utils.RoundImage;
import com.selnorix.ui.utils.WrapContentLinearLayoutManager;
import com.selnorix.ui.utils.views.ChatAudioRecorderView;
import com.squareup.picasso.Picasso;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiPopup;
import com.vanniktech.emoji.EmojiTextView;
import com.vanniktech.emoji.listeners.OnEmojiPopupDismissListener;
import com.vanniktech.emoji.listeners.OnEmojiPopupShownListener;
import com.vanniktech.emoji.listeners.OnSoftKeyboardCloseListener;

import id.zelory.compressor.Compressor;
import id.zelory.compressor.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Implements the callback interfaces of the adapter, the audio recorder panel, the presenter and
 * the scroll listener, so each of those components reports its events back to this activity.
 */
public class SelnorixMessenger extends AppCompatActivity
        implements ClickListenerChatFirebase, ChatAudioRecorderView.RecordListener, SelnorixChatPresenter.Listener,
        ChatScrollListener.Listener, CheckPermissionsListener, SelnorixChatPresenter.SendNotificationListener {

    private static final String BUNDLE_RECYCLER_LAYOUT = "classname.recycler.layout";

    @BindView(R.id.voice_button)
    ImageView voiceButton;

    @BindView(R.id.message_edit)
    EmojiEditText mUserMessageChatText;

    @BindView(R.id.submit_button)
    ImageView sendMessageButton;

    @BindView(R.id.add_gallery)
    ImageButton addImageGallery;

    @BindView(R.id.add_file)
    ImageButton addFileBtn;

    @BindView(R.id.selected_attached_layout)
    LinearLayout selectedAttachedLayout;

    @BindView(R.id.selected_attached_image_view)
    ImageView selectedAttachedImageView;

    @BindView(R.id.send_main_layout)
    LinearLayout sendMainLayout;

    @BindView(R.id.loading_chats)
    ProgressBar pbLoadingChats;

    @BindView(R.id.root_layout)
    LinearLayout rootLayout;

    /**
     * Found with findViewById in initChatComponents rather than bound by ButterKnife; recordVoice
     * checks it for null before showing or starting it.
     */
    ChatAudioRecorderView recordPanel;

    /**
     * Assigned only in onCreateOptionsMenu, so clearSelectedImages and onActivityResult need the
     * options menu to exist before they run.
     */
    private MenuItem clear_selected_images_menu;
    private Toolbar toolbar;

    /**
     * Filled from Intent extras: the recipient's fields in initToolbar (phone number) and
     * setUsersId (IDs). Every outgoing ChatMessage copies them, and mCurrentUserId picks the
     * database node that loadChats listens to.
     */
    private String mRecipientId, mCurrentUserId, mRecipientPhoneNo;
    private String mRecipientCreatedAt;
    private String mRecipientEmail;
    private String mRecipientUsername;
    private String mRecipientProfilePic;
    /**
     * Key of this conversation under selnorixChats, read in setDatabaseInstance; every message,
     * meta record and lastUpdated path is built from it.
     */
    private String chatRef;
    private String mRecipientListPos;
    private WrapContentLinearLayoutManager wrap_linear_layout_manager;

    @BindView(R.id.messages_recycler_view)
    RecyclerView mChatRecyclerView;

    /**
     * Collects the messages received by loadChats; the adapter is given its own separate list, and
     * addDateLabel reads the adapter's static list rather than this one.
     */
    private ArrayList<ChatMessage> mChatList;
    private MessageChatAdapter messageChatAdapter;

    private StorageReference mStorageRef;

    private DatabaseReference usersDatabase;
    private DatabaseReference metaChatDatabase;
    private SharedPreferences prefs;
    private EmojiPopup emojiPopup;

    @BindView(R.id.image_view_smiley)
    ImageView imageViewSmiley;

    private SelnorixChatPresenter selnorixChatPresenter;

    /**
     * Request codes for runtime permissions; onRequestPermissionsResult tells the two apart by
     * these values, so they have to stay distinct.
     */
    private static final int REQUEST_WRITE_STORAGE = 112;
    private static final int REQUEST_RECORD_AUDIO = 113;

    /**
     * Set together with image_to_upload_thumbnail when a gallery or camera image is picked, and
     * reset to null by clearSelectedImages. The send button takes the image path only when both
     * are non-null.
     */
    private Uri image_to_upload;
    private Uri image_to_upload_thumbnail;
    // The file the camera writes the picture to; the camera returns no data of its own.
    private Uri camera_image;

    /**
     * Read from the EXTRA_OFYSECONTACTONLINE extra; initToolbar dereferences its uid and
     * profile-photo timestamp, and getUserStatus uses its mRecipientId.
     */
    private SelnorixContactsOnline selnorixContactOnline;

    private DatabaseReference messageChatDatabase;
    private ChildEventListener messageChatListener;

    private DatabaseReference recalledChatDatabase;
    private ChildEventListener recalledChatListener;

    private ChildEventListener delete_notification_listener;
    private DatabaseReference delete_notifications_db_ref;

    /**
     * Request codes for startActivityForResult; onActivityResult branches on these values, so they
     * have to stay distinct.
     */
    protected static final int TAKE_PICTURE_REQUEST = 1;
    protected static final int PICK_IMAGE_REQUEST = 2;
    protected static final int PICK_FILE_REQUEST = 3;
    private static final int CAPTURE_MEDIA = 368;

    private String TAG = SelnorixMessenger.class.getSimpleName();
    private TypedArray colors;

    /**
     * Emptied when the user leaves through the toolbar up arrow or the back button.
     */
    TreeSet<String> longs = new TreeSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order of the steps below matters: setDatabaseInstance must run before loadChats so
        // messageChatDatabase exists, setUsersId supplies mCurrentUserId for the listener path,
        // and setChatRecyclerView creates the adapter that loadChats and addDateLabel write into.
        // deleteNotificationAlreadyRead needs usersDatabase and mCurrentUserId as well.
        setContentView(R.layout.activity_selnorix_messenger);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // initToolbar finds its views through the toolbar with findViewById, so it can run before
        // ButterKnife binds the remaining fields.
        initToolbar();

        bindButterKnife();
        setUpPreferences();
        setDatabaseInstance();

        initEmojis();
        setUsersId();
        setChatRecyclerView();

        initChatComponents();

        loadChats();

        deleteNotificationAlreadyRead();
    }

    //EmojiPopup Listeners
    private void initEmojis() {
        // Wires the smiley button and the emoji popup to the message box, and tints the send
        // button to show whether there is anything to send.
        imageViewSmiley.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleEmoji();
            }
        });

        // The popup swaps the smiley icon for a keyboard icon while it is shown and back when it
        // is dismissed, and it closes itself when the soft keyboard closes.
        emojiPopup = EmojiPopup.Builder.fromRootView(rootLayout).setOnSoftKeyboardCloseListener(new OnSoftKeyboardCloseListener() {
            @Override
            public void onKeyboardClose() {
                dismissEmoji();
            }
        }).setOnEmojiPopupShownListener(new OnEmojiPopupShownListener() {
            @Override
            public void onEmojiPopupShown() {
                imageViewSmiley.setImageResource(R.drawable.ic_chat_keyboard);
            }
        }).setOnEmojiPopupDismissListener(new OnEmojiPopupDismissListener() {
            @Override
            public void onEmojiPopupDismiss() {
                imageViewSmiley.setImageResource(R.drawable.ic_insert_emoticon_black_24dp);
            }
        }).build(mUserMessageChatText);

        mUserMessageChatText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Any edit turns the send button to the primary color. afterTextChanged then greys
                // it again only when the box is empty and no image is attached, so an attached
                // image keeps it highlighted.
                sendMessageButton.setColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.SRC_ATOP);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.length() == 0 && image_to_upload == null) {
                    sendMessageButton.setColorFilter(getResources().getColor(R.color.selnorix_grey_1), PorterDuff.Mode.SRC_ATOP);
                }
            }
        });
    }

    protected void toggleEmoji() {
        // If the popup was hidden and is still hidden after the first toggle, it is toggled once
        // more so that a press from the hidden state ends with the popup showing.
        final boolean lastShowing = emojiPopup.isShowing();
        emojiPopup.toggle();

        if (!lastShowing && !emojiPopup.isShowing()) {
            emojiPopup.toggle();
        }
    }

    protected void dismissEmoji() {
        if (emojiPopup != null && emojiPopup.isShowing()) {
            emojiPopup.dismiss();
        }
    }

    //Init stuff
    private void bindButterKnife() {
        ButterKnife.bind(this);
    }

    private void setUpPreferences() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    private void initToolbar() {
        // All recipient extras and the toolbar setup are skipped when the username extra is
        // absent, which leaves those fields null for later sends.
        if (getIntent().getStringExtra("EXTRA_RECIPIENT_USERNAME") != null) {
            final TextView toolbar_avatar = (TextView) toolbar.findViewById(R.id.txtViewAvatar);
            final TextView toolbar_username = (TextView) toolbar.findViewById(R.id.toolbar_bar_title);
            final EmojiTextView toolbar_subtitle = (EmojiTextView) toolbar.findViewById(R.id.toolbar_bar_subtitle);
            ImageView toolbar_home_up = (ImageView) toolbar.findViewById(R.id.home_up);
            final RoundImage profilePic = (RoundImage) toolbar.findViewById(R.id.user_pp);

            mRecipientUsername = getIntent().getStringExtra("EXTRA_RECIPIENT_USERNAME");
            mRecipientPhoneNo = getIntent().getStringExtra("EXTRA_RECIPIENT_PHONE_NUMBER");
            mRecipientListPos = getIntent().getStringExtra("EXTRA_RECIPIENT_LIST_POS");
            mRecipientCreatedAt = getIntent().getStringExtra("EXTRA_RECIPIENT_CREATED_AT");
            mRecipientEmail = getIntent().getStringExtra("EXTRA_RECIPIENT_EMAIL");
            mRecipientProfilePic = getIntent().getStringExtra("EXTRA_RECIPIENT_PROFILE_PIC");

            selnorixContactOnline = (SelnorixContactsOnline) getIntent().getSerializableExtra("EXTRA_OFYSECONTACTONLINE");

            // The recipient's name and list position are saved to the default preferences; commit
            // writes them synchronously before the method continues.
            SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = myPrefs.edit();
            editor.putString("rec_username", mRecipientUsername);
            editor.putString("rec_pos_no", mRecipientListPos);
            editor.commit();

            // The avatar letter is the first character of the username, so an empty username would
            // make substring throw.
            toolbar_avatar.setText(mRecipientUsername.substring(0, 1));
            toolbar_username.setText(mRecipientUsername);

            //Extract user status from Firebase..
            getUserStatus(toolbar_subtitle);

            // A cached profile photo is named <uid>-<lastUpdateProfilePic>.jpg. When that file
            // exists, it replaces the letter avatar, resized and center-cropped to 100x100.
            final String localPath = Common.getProfilePhotosPath() + "/" + selnorixContactOnline.uid + "-" + selnorixContactOnline.lastUpdateProfilePic + ".jpg";
            final File file = new File(localPath);

            if (file.exists()){
                toolbar_avatar.setVisibility(View.GONE);
                profilePic.setVisibility(View.VISIBLE);
                Picasso.with(this).load(file).resize(100,100).centerCrop()
                        .placeholder(R.drawable.person_image_empty).into(profilePic);
            }

            colors = getResources().obtainTypedArray(R.array.colors_array);
            GradientDrawable gradientDrawable = (GradientDrawable) toolbar_avatar.getBackground().mutate();
            // The avatar background color is chosen by list position modulo the palette size; with
            // a palette of 5 colors, position "7" gives 7 % 5 = 2. EXTRA_RECIPIENT_LIST_POS must
            // be a decimal integer string or parseInt throws. The TypedArray is recycled right
            // after use.
            int num = Integer.parseInt(mRecipientListPos) % colors.length();
            gradientDrawable.setColor(colors.getColor(num, getResources().getColor(R.color.primary)));
            colors.recycle();

            toolbar_home_up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    longs.clear();
                    finish();
                }
            });
        }
    }

    private void getUserStatus(final TextView toolbar_subtitle) {
        // Reads users/<recipientId>/information once, not as a live listener, so a status change
        // made while the chat is open is not shown. The subtitle is hidden when the node has no
        // status child.
        FirebaseConstants.getUserTableDatabase(selnorixContactOnline.mRecipientId).child("information").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                User user = dataSnapshot.getValue(User.class);

                if(dataSnapshot.hasChild("status")){
                    user.setStatus(dataSnapshot.child("status").getValue().toString());
                    toolbar_subtitle.setVisibility(View.VISIBLE);
                    toolbar_subtitle.setText(user.getStatus());
                } else {
                    toolbar_subtitle.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    private void setDatabaseInstance() {
        // EXTRA_CHAT_REF must be present, because child() is called with it to build the messages
        // and meta paths.
        chatRef = getIntent().getStringExtra("EXTRA_CHAT_REF");

        mStorageRef = FirebaseStorage.getInstance().getReference();
        messageChatDatabase = FirebaseDatabase.getInstance().getReference().child("selnorixChats").child(chatRef).child("messages");
        metaChatDatabase = FirebaseDatabase.getInstance().getReference().child("selnorixChats").child(chatRef).child("meta");
        usersDatabase = FirebaseDatabase.getInstance().getReference().child("users");
    }

    private void setUsersId() {
        mRecipientId = getIntent().getStringExtra("EXTRA_RECIPIENT_ID");
        mCurrentUserId = getIntent().getStringExtra("EXTRA_CURRENT_USER_ID");
    }

    private void setChatRecyclerView() {
        mChatList = new ArrayList<>();
        wrap_linear_layout_manager = new WrapContentLinearLayoutManager(this);
        mChatRecyclerView.setLayoutManager(wrap_linear_layout_manager);
        // The adapter starts with an empty list of its own and is filled only through
        // refillAdapter and refreshAdapter calls from this class.
        messageChatAdapter = new MessageChatAdapter(new ArrayList<ChatMessage>(), this, this);
        mChatRecyclerView.setAdapter(messageChatAdapter);
        // The scroll listener reports top, middle and bottom positions through the three
        // onXxxOffListMessage callbacks, which do nothing in this class.
        mChatRecyclerView.addOnScrollListener(new ChatScrollListener(wrap_linear_layout_manager, this));
    }

    private void initChatComponents() {
        recordPanel = (ChatAudioRecorderView) findViewById(R.id.recorder_panel);
        selnorixChatPresenter = new SelnorixChatPresenter();
        // The recorder reports start, stop and cancel to this activity, and the presenter reports
        // upload results, permission requests and sent notifications through its three listeners.
        if (recordPanel != null) {
            recordPanel.setRecordListener(this);
        }
        selnorixChatPresenter.setSendFileListener(this);
        selnorixChatPresenter.setCheckPermissionsListener(this);
        selnorixChatPresenter.setSendNotificationListener(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void loadChats() {
        // Listens to selnorixChats/<chatRef>/messages/<currentUserId>, the current user's own copy
        // of the conversation. Firebase calls onChildAdded once for each existing message and then
        // for each new one, which fills the screen on open and keeps it live afterwards.
        messageChatListener = messageChatDatabase.child(mCurrentUserId).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildKey) {
                if(dataSnapshot.exists()) {
                    pbLoadingChats.setVisibility(View.VISIBLE);
                    ChatMessage newMessage = dataSnapshot.getValue(ChatMessage.class);
                    // Messages whose audioFileUrl contains "emulated" or "com.selnorix" are
                    // skipped, so getAudioFileUrl must never return null here.
                    if(newMessage.getAudioFileUrl().contains("emulated") || newMessage.getAudioFileUrl().contains("com.selnorix")){
                        // Messages still pointing at a local file path are skipped
                    } else {
                        // Own messages get sender/recipient status 0 and recalled ones recall
                        // status 2. Messages from the other user get status 1, and their recalled
                        // messages are not added at all. Both branches store the snapshot key as
                        // the message key and insert a date label when needed before appending.
                        if (newMessage.getSender().equals(mCurrentUserId)) {
                            if (newMessage.getMessage().equals("Message recalled")) {
                                newMessage.setmRecipientOrSenderRecallStatus(2);
                            } else {
                                newMessage.setRecipientOrSenderStatus(0);
                            }
                            newMessage.setFirebase_message_key(dataSnapshot.getKey());
                            newMessage.setMessageKey(dataSnapshot.getKey());
                            addDateLabel(newMessage);
                            mChatList.add(newMessage);
                            messageChatAdapter.refillAdapter(newMessage);
                            mChatRecyclerView.scrollToPosition(messageChatAdapter.getItemCount() - 1);
                        } else if(!newMessage.getMessage().equals("Message recalled")) {
                            newMessage.setRecipientOrSenderStatus(1);
                            newMessage.setFirebase_message_key(dataSnapshot.getKey());
                            newMessage.setMessageKey(dataSnapshot.getKey());
                            addDateLabel(newMessage);
                            mChatList.add(newMessage);
                            messageChatAdapter.refillAdapter(newMessage);
                            mChatRecyclerView.scrollToPosition(messageChatAdapter.getItemCount() - 1);
                        }
                    }
                    pbLoadingChats.setVisibility(View.GONE);
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildKey) {
                if(dataSnapshot.exists()){
                    ChatMessage newMessage = dataSnapshot.getValue(ChatMessage.class);
                    // An edited message is handled in one of three ways. A recall replaces the row
                    // by key, with status 0 and recall status 2 for own messages, or 1 and 3 for
                    // received ones. An image message, matched by a type containing
                    // "message_with_image" (which also covers "message_with_image_and_text"), and
                    // a file whose URL now contains the message key are appended through
                    // refillAdapter, but only on the recipient's side.
                    if (newMessage.getMessage().equals("Message recalled")) {
                        if (newMessage.getSender().equals(mCurrentUserId)) {
                            newMessage.setRecipientOrSenderStatus(0);
                            newMessage.setmRecipientOrSenderRecallStatus(2);
                        } else {
                            newMessage.setRecipientOrSenderStatus(1);
                            newMessage.setmRecipientOrSenderRecallStatus(3);
                        }

                        newMessage.setFirebase_message_key(dataSnapshot.getKey());
                        newMessage.setMessageKey(dataSnapshot.getKey());
                        messageChatAdapter.updateRecalledMessage(newMessage, dataSnapshot.getKey());
                    } else if(newMessage.getMessageType().contains("message_with_image")) {
                        if(newMessage.getRecipient().equals(mCurrentUserId)) {
                            newMessage.setFirebase_message_key(dataSnapshot.getKey());
                            newMessage.setMessageKey(dataSnapshot.getKey());
                            newMessage.setRecipientOrSenderStatus(1);
                            messageChatAdapter.refillAdapter(newMessage);
                        }
                    } else if (newMessage.getAudioFileUrl().contains(dataSnapshot.getKey())){
                        if(newMessage.getRecipient().equals(mCurrentUserId)) {
                            newMessage.setFirebase_message_key(dataSnapshot.getKey());
                            newMessage.setMessageKey(dataSnapshot.getKey());
                            newMessage.setRecipientOrSenderStatus(1);
                            messageChatAdapter.refillAdapter(newMessage);
                        }
                    }
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {}

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildKey) {}

            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The message and notification listeners are removed only when the activity is finishing;
        // otherwise the recalled-message listener is removed if one was set. The emoji popup is
        // dismissed on every stop.
        if (messageChatListener != null && isFinishing()) {
            messageChatDatabase.child(mCurrentUserId).removeEventListener(messageChatListener);
            delete_notifications_db_ref.removeEventListener(delete_notification_listener);
        } else if (recalledChatListener != null){
            recalledChatDatabase.removeEventListener(recalledChatListener);
        } if (emojiPopup != null) {
            emojiPopup.dismiss();
        }
    }

    private void clearSelectedImages() {
        // Does nothing unless the attachment preview is visible. Otherwise it hides the preview
        // and the clear menu item, restores the voice button and forgets both image URIs.
        if (selectedAttachedLayout.getVisibility() == View.VISIBLE) {
            selectedAttachedImageView.setImageBitmap(null);
            selectedAttachedLayout.setVisibility(View.GONE);
            clear_selected_images_menu.setVisible(false);
            voiceButton.setVisibility(View.VISIBLE);
            image_to_upload = null;
            image_to_upload_thumbnail = null;
        }
    }

    @OnClick(R.id.txtViewAvatar)
    public void tvAvatarClicked(View txtAvatar){
        finish();
    }

    @OnClick(R.id.user_pp)
    public void riUserppClicked(View riUserPp){
        finish();
    }

    @OnClick(R.id.submit_button)
    public void btnSendMsgListener(View sendButton) {
        // push().getKey() only creates a new time-ordered key on the client and writes nothing, so
        // a press with empty text and no image sends nothing. The ChatMessage starts with
        // placeholder image fields, and the branches below fill in the type, text and file path.
        String senderMessage = mUserMessageChatText.getText().toString().trim();
        String messagePushID = FirebaseConstants.getMessageChatDatabase(chatRef).push().getKey();
        long nowTime = System.currentTimeMillis();
        ChatMessage message = new ChatMessage(messagePushID, "", mCurrentUserId, mRecipientId, mRecipientUsername, mRecipientPhoneNo, mRecipientCreatedAt, mRecipientEmail, chatRef, "false", 1, nowTime,
                "", "no_image_uri", "no_image_uploaded", "no_image_thumbnail_uploaded", "no_image_name", "no_image_thumbnail_name", "", "");

        // An attached image is sent as message_with_image_and_text when text is present and as
        // message_with_image when it is not. Its local path goes in audioFileUrl and the presenter
        // uploads it. Only the text-only branch writes the chat meta record directly.
        if (image_to_upload != null && image_to_upload_thumbnail != null) {
            String fileSize = Common.getFileSize(new File(Common.getRealPathFromURI(image_to_upload, this)));

            if (!senderMessage.isEmpty()) {
                message.messageType = "message_with_image_and_text";
                message.message = senderMessage;
                message.audioFileUrl = image_to_upload.getPath().toString();
                message.fileSize = fileSize;
                addMessageToList(message, nowTime);
                sendImageMessage(message, image_to_upload, image_to_upload_thumbnail);
                clearSelectedImages();
                selnorixChatPresenter.pushNotification(message, this);
            } else {
                //Only image selected here..
                message.messageType = "message_with_image";
                message.audioFileUrl = image_to_upload.getPath().toString();
                message.fileSize = fileSize;
                addMessageToList(message, nowTime);
                sendImageMessage(message, image_to_upload, image_to_upload_thumbnail);
                clearSelectedImages();
                selnorixChatPresenter.pushNotification(message, this);
            }
        } else {
            if (!senderMessage.isEmpty()) {
                message.message = senderMessage;
                message.messageType = "message_with_out_image";
                addMessageToList(message, nowTime);

                // The meta node holds the last message's text, time, type, sender and recipient
                // with the "false" flag, overwriting the previous value.
                MessageMeta meta = new MessageMeta(message.getMessage(), message.getTimeStampUser(), message.getMessageType(),
                        "false", message.getSender(), message.getRecipient());

                FirebaseConstants.getMetaChatDatabase(message.getChatRef()).setValue(meta);
                clearSelectedImages();
                selnorixChatPresenter.pushNotification(message, this);
            }
        }
    }

    public void addMessageToList(ChatMessage chatMessage, long nowTime) {
        // Clears the input box and shows the message as the sender's own (status 0) before
        // anything is written. Because of this the list updates immediately, and loadChats later
        // receives the same message from the database.
        mUserMessageChatText.setText("");
        chatMessage.setRecipientOrSenderStatus(0);
        addDateLabel(chatMessage);
        messageChatAdapter.refillAdapter(chatMessage);
        mChatRecyclerView.scrollToPosition(messageChatAdapter.getItemCount() - 1);

        //Send the message to the sender's and recipient's db...
        FirebaseConstants.getMessageChatDatabase(chatMessage.getChatRef()).child(chatMessage.getSender()).child(chatMessage.getMessageKey()).setValue(chatMessage);
        FirebaseConstants.getMessageChatDatabase(chatMessage.getChatRef()).child(chatMessage.getRecipient()).child(chatMessage.getMessageKey()).setValue(chatMessage);

        usersDatabase.child(mCurrentUserId).child("messages").child(chatRef).child("lastUpdated").setValue(nowTime);
        usersDatabase.child(mRecipientId).child("messages").child(chatRef).child("lastUpdated").setValue(nowTime);
    }

    private void addDateLabel(ChatMessage newMessage) {
        // Inserts a date label row before the new message when its friendly day differs from the
        // last row's. For a label row, the label's own chatLabelDate is compared. Example: if the
        // last row was sent yesterday at 23:50 and the new one today at 00:05, the days differ and
        // a label for today goes in first; a second message today adds none.
        String day = Common.getUserFriendlyDateForChat(this, newMessage.getTimeStampUser());
        int last = messageChatAdapter.getItemCount() - 1;
        ChatMessage lastRow = last < 0 ? null : MessageChatAdapter.mChatList.get(last);
        if (lastRow == null || !day.equals(Common.getUserFriendlyDateForChat(this,
                lastRow.type == MessageChatAdapter.CHAT_DATE_LABEL ? lastRow.chatLabelDate : lastRow.getTimeStampUser()))) {
            ChatMessage label = new ChatMessage();
            label.type = MessageChatAdapter.CHAT_DATE_LABEL;
            label.message = day;
            label.chatLabelDate = newMessage.getTimeStampUser();
            messageChatAdapter.refreshAdapter(label);
        }
    }

    @OnClick(R.id.image_view_attach_camera)
    public void attachImageFromCamera(View attachImageCamera) {
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes its picture to camera.jpg in the sent-images folder. Each capture
        // reuses that name, and onActivityResult reads it back from camera_image.
        camera_image = Uri.fromFile(new File(Common.getSentChatImagesPath(), "camera.jpg"));
        cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, camera_image);
        startActivityForResult(cameraIntent, TAKE_PICTURE_REQUEST);
    }

    @OnClick(R.id.add_gallery)
    public void btnAddImageGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_IMAGE_REQUEST);
    }

    @OnClick(R.id.add_file)
    public void btnAddFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // The picker is limited to PDF documents; sendFile checks the ".pdf" extension again on
        // the copy it receives.
        intent.setType("application/pdf");
        startActivityForResult(intent, PICK_FILE_REQUEST);
    }

    @OnClick(R.id.voice_button)
    public void startVoiceRecord(){
        recordVoice();
    }

    /**
     * A tap and a long press both start recording; returning true marks the long press as
     * consumed.
     */
    @OnLongClick (R.id.voice_button)
    public boolean startVoiceRecord1(){
        recordVoice();
        return true;
    }

    private void recordVoice() {
        // Permission is checked against the adapter's static context. Without it, the request goes
        // through the presenter's static listener, which is this activity, so recording starts
        // only on a later press once permission is granted.
        boolean hasPermission = (ContextCompat.checkSelfPermission(MessageChatAdapter.mContext, Manifest.permission.RECORD_AUDIO) ==
                PackageManager.PERMISSION_GRANTED);
        if (!hasPermission) {
            if (SelnorixChatPresenter.checkPermissionsListener != null) {
                SelnorixChatPresenter.checkPermissionsListener.onRequestRecordAudioPermission();
            }
        } else {
            if (recordPanel != null) {
                // The recorder panel replaces the input row while recording. If starting fails
                // with an I/O error or an IllegalStateException, the recording is cancelled so the
                // panel can be dismissed.
                sendMainLayout.setVisibility(View.GONE);
                recordPanel.setVisibility(View.VISIBLE);
                try {
                    recordPanel.startRecord();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG, "Failed to record audio!");
                    recordPanel.cancelRecord();
                } catch (IllegalStateException e) {
                    Log.e(TAG, "Can not record audio, microphone may be in use!");
                    recordPanel.cancelRecord();
                }
            }
        }
    }

    @Override
    public void onStartRecord() {

    }

    @Override
    public void onCancelRecord(File audioFile) {
        // Restores the input row and deletes the partial recording when the recorder hands one
        // back.
        recordPanel.setVisibility(View.GONE);
        sendMainLayout.setVisibility(View.VISIBLE);
        if (audioFile != null)
            Common.deleteFile(this, audioFile);
    }

    @Override
    public void onStopRecord(File audioFile) {
        recordPanel.setVisibility(View.GONE);
        sendMainLayout.setVisibility(View.VISIBLE);
        // Builds a message_with_audio whose audioFileUrl is the local recording path, shows it,
        // and writes it under both users' nodes. It then starts the Storage upload and the push
        // notification.
        long nowTime = System.currentTimeMillis();
        String fileSize = Common.getFileSize(audioFile);

        //Add the outgoing sent audio file message to the view and database
        String messagePushID = FirebaseConstants.getMessageChatDatabase(chatRef).push().getKey();
        ChatMessage message = new ChatMessage(messagePushID, "", mCurrentUserId, mRecipientId, mRecipientUsername, mRecipientPhoneNo,
                mRecipientCreatedAt, mRecipientEmail, chatRef, "false", 1, nowTime,
                "message_with_audio", "no_image_uri", "no_image_uploaded", "no_image_thumbnail_uploaded", "no_image_name", "no_image_thumbnail_name",
                audioFile.getPath(), fileSize);

        //Add the outgoing message to the view..
        message.setRecipientOrSenderStatus(0);
        addDateLabel(message);
        messageChatAdapter.refillAdapter(message);
        mChatRecyclerView.scrollToPosition(messageChatAdapter.getItemCount() - 1);

        //Send the message to the sender's and recipient's db...
        FirebaseConstants.getMessageChatDatabase(message.getChatRef()).child(message.getSender()).child(messagePushID).setValue(message);
        FirebaseConstants.getMessageChatDatabase(message.getChatRef()).child(message.getRecipient()).child(messagePushID).setValue(message);

        usersDatabase.child(mCurrentUserId).child("messages").child(chatRef).child("lastUpdated").setValue(nowTime);
        usersDatabase.child(mRecipientId).child("messages").child(chatRef).child("lastUpdated").setValue(nowTime);

        //Send the actual file to Firebase storage.
        selnorixChatPresenter.sendAudioFile(audioFile, message, messagePushID);
        selnorixChatPresenter.pushNotification(message, this);
    }

    public void sendFile(File file){
        // Only files whose name ends in ".pdf" are sent; anything else shows a toast. The message
        // text is the file size, a comma and the file name, and the local path goes in
        // audioFileUrl until the presenter uploads the file.
        if(file.getName().endsWith(".pdf")) {
            String messagePushID = FirebaseConstants.getMessageChatDatabase(chatRef).push().getKey();
            long nowTime = System.currentTimeMillis();
            String fileSize = Common.getFileSize(file);
            ChatMessage message = new ChatMessage(messagePushID, fileSize + "," + file.getName(), mCurrentUserId, mRecipientId, mRecipientUsername,
                    mRecipientPhoneNo, mRecipientCreatedAt, mRecipientEmail, chatRef, "false", 1, nowTime,
                    "message_with_pdf", "no_image_uri", "no_image_uploaded", "no_image_thumbnail_uploaded", "no_image_name", "no_image_thumbnail_name",
                    file.getPath(), fileSize);

            //Add the outgoing message to the view..
            message.setRecipientOrSenderStatus(0);
            addDateLabel(message);
            messageChatAdapter.refillAdapter(message);
            mChatRecyclerView.scrollToPosition(messageChatAdapter.getItemCount() - 1);

            //Send the message to the sender's and recipient's db...
            FirebaseConstants.getMessageChatDatabase(message.getChatRef()).child(message.getSender()).child(messagePushID).setValue(message);
            FirebaseConstants.getMessageChatDatabase(message.getChatRef()).child(message.getRecipient()).child(messagePushID).setValue(message);

            usersDatabase.child(mCurrentUserId).child("messages").child(chatRef).child("lastUpdated").setValue(nowTime);
            usersDatabase.child(mRecipientId).child("messages").child(chatRef).child("lastUpdated").setValue(nowTime);

            //Send the actual file to Firebase storage.
            selnorixChatPresenter.sendPdfFile(file, message, messagePushID);
            selnorixChatPresenter.pushNotification(message, this);
        } else {
            Toast.makeText(this, "Please select a valid pdf document!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Compresses the image at the path given as the first argument into a Bitmap off the main
     * thread, returning null when no path is given. Subclasses supply the result handling.
     */
    public abstract class ImageCompressionAsyncTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            if (params.length == 0 || params[0] == null)
                return null;

            File actual_image = new File(params[0]);

            return Compressor.getDefault(getApplicationContext()).compressToBitmap(actual_image);
        }
    }

    public void sendImageMessage(ChatMessage message, Uri file, Uri img_thumbnail) {
        // The presenter uploads the picked image, with this activity passed as its context.
        selnorixChatPresenter.sendImageFile(file, message, this);
    }

    @Override
    public void sendFileSuccess(File audioFile) {
        // The presenter reports upload results here; the local file is deleted whether the upload
        // succeeded or failed.
        Common.deleteFile(this, audioFile);
    }

    @Override
    public void sendFileFailed(File audioFile, String message) {
        Common.deleteFile(this, audioFile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK) {
            // A picked image is copied to a local file. When that copy is under 200 KB it is
            // decoded as it is; otherwise it is compressed and the copy deleted. The resulting
            // bitmap is saved again as the upload URI and as the thumbnail URI, shown in the
            // preview, and the send button and clear menu item are shown.
            ImagePicker.getImageFromResult(this, requestCode, resultCode, data);
            File actual_image = null;
            try {
                actual_image = FileUtil.from(this, data.getData());

                Bitmap compressedBitmap = null;

                if (Common.getFileSizeInKb(actual_image) < 200) {
                    compressedBitmap = BitmapFactory.decodeFile(actual_image.getPath());
                } else {
                    compressedBitmap = Compressor.getDefault(this).compressToBitmap(actual_image);
                    Common.deleteFile(this, actual_image);
                }

                image_to_upload = Common.getImageUriFromBitmap(getApplicationContext(), compressedBitmap);
                image_to_upload_thumbnail = Common.getImageUriFromBitmap(getApplicationContext(), compressedBitmap);
                selectedAttachedImageView.setImageBitmap(compressedBitmap);
                selectedAttachedLayout.setVisibility(View.VISIBLE);
                voiceButton.setVisibility(View.GONE);
                sendMessageButton.setVisibility(View.VISIBLE);
                clear_selected_images_menu.setVisible(true);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "Image loading failed", Toast.LENGTH_SHORT).show();
            }

        } else if(requestCode == PICK_FILE_REQUEST && resultCode == Activity.RESULT_OK){
            File actual_pdf = null;
            try {
                // The picked document is copied to a local file and passed straight to sendFile;
                // any failure is only logged.
                actual_pdf = FileUtil.from(this, data.getData());
                clear_selected_images_menu.setVisible(false);
                sendFile(actual_pdf);
            } catch (Exception e){
                e.printStackTrace();
            }
        } else if(requestCode == TAKE_PICTURE_REQUEST && resultCode == Activity.RESULT_OK){
            try {
                File actual_image = FileUtil.from(this, camera_image);
                // The camera picture is scaled to fit 612x816 and encoded as WEBP at quality 100
                // into the public Pictures folder. Here the upload URI also serves as the
                // thumbnail.
                Bitmap compressedBitmap = new Compressor.Builder(this)
                        .setMaxWidth(612)
                        .setMaxHeight(816)
                        .setQuality(100)
                        .setCompressFormat(Bitmap.CompressFormat.WEBP)
                        .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES).getAbsolutePath())
                        .build()
                        .compressToBitmap(actual_image);

                image_to_upload = Common.getImageUriFromBitmap(getApplicationContext(), compressedBitmap);
                image_to_upload_thumbnail = image_to_upload;
                selectedAttachedImageView.setImageBitmap(compressedBitmap);
                selectedAttachedLayout.setVisibility(View.VISIBLE);
                voiceButton.setVisibility(View.GONE);
                sendMessageButton.setVisibility(View.VISIBLE);
                clear_selected_images_menu.setVisible(true);
            } catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE:
                // If request is cancelled, the result arrays are empty.
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(this, "Selnorix was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission",
                            Toast.LENGTH_LONG).show();
                }
                break;

            case REQUEST_RECORD_AUDIO:
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(this, "Selnorix was not allowed to record audio. Hence, it cannot function properly. Please consider granting it this permission",
                            Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onTopOffListMessage() {

    }

    @Override
    public void onMiddleOffListMessage() {

    }

    @Override
    public void onBottomOffListMessage() {

    }

    @Override
    public void onRequestWritePermission() {
        // Both request methods ask only when the permission is missing, and
        // onRequestPermissionsResult gets the answer.
        boolean hasPermission = (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        if (!hasPermission) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_STORAGE);
        }
    }

    @Override
    public void onRequestRecordAudioPermission() {
        boolean hasPermission = (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);
        if (!hasPermission) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    REQUEST_RECORD_AUDIO);
        }
    }

    private void deleteNotificationAlreadyRead() {
        // Watches the current user's notification/items. Each item whose chatRef child equals this
        // chat's key is removed, so notifications for the open conversation are cleared as they
        // arrive.
        delete_notifications_db_ref = usersDatabase.child(mCurrentUserId).child("notification").child("items").getRef();

        delete_notification_listener = delete_notifications_db_ref.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot item_snapshot : dataSnapshot.getChildren()) {
                        if (chatRef.equals(dataSnapshot.child("chatRef").getValue())) {
                            delete_notifications_db_ref.child(dataSnapshot.getKey()).removeValue();
                        }
                    }
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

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
    public void onNotificationSent(String msg, ChatMessage c_message, NotificationData notificationData) {
        Log.d("FCM", msg);
        //push this item to firebase..
        DatabaseReference db_ref = FirebaseConstants.getUserTableDatabase(c_message.getRecipient()).child("notification").child("items").push();
        db_ref.setValue(notificationData);
    }


    @Override
    public void clickImageChat(View view, int position, String nameUser, ChatMessage chatMsg) {
        // Opens the full-screen viewer with the sender name, image URL, chat key and timestamp,
        // the timestamp passed as a string.
        Intent intent = new Intent(SelnorixMessenger.this, FullscreenImageViewChat.class);
        intent.putExtra("nameUser", nameUser);
        intent.putExtra("urlPhotoClick", chatMsg.getChatImage());
        intent.putExtra("chatRef", chatMsg.getChatRef());
        intent.putExtra("timestamp", String.valueOf(chatMsg.getTimeStampUser()));
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Removes the notification listener here as well as in onStop, then detaches the adapter's
        // view.
        delete_notifications_db_ref.removeEventListener(delete_notification_listener);
        longs.clear();
        messageChatAdapter.detachView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.selnorix_messenger_menu, menu);
        // Keeps the clear-attachment menu item so that picking or clearing an image can show or
        // hide it.
        clear_selected_images_menu = menu.findItem(R.id.action_clear_selected_images);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // The clear item removes the attached image; any other item goes to the default handling.
        if (item.getItemId() == R.id.action_clear_selected_images) {
            clearSelectedImages();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
