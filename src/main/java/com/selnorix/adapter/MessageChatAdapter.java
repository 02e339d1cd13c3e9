/*
 * Renders one chat conversation in a RecyclerView from a list of ChatMessage objects, giving each
 * row one of eleven view types. getItemViewType classifies a message, onCreateViewHolder inflates
 * the matching layout and holder, and onBindViewHolder sends the holder to a configure method that
 * fills it from the list. Long-pressing a text row opens a dialog. Recall and delete write to
 * Firebase, remove the row locally and, when it was the last row, rewrite the chat's meta node
 * from the message now before it. The message list, context and database reference are static, so
 * every instance shares whatever the latest constructor call stored.
 */
package com.selnorix.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.selnorix.R;
import com.selnorix.data.model.ChatMessage;
import com.selnorix.remote.FirebaseConstants;
import com.selnorix.ui.messenger.ClickListenerChatFirebase;
import com.selnorix.ui.messenger.holders.ViewHolderAudioMessageRecipient;
import com.selnorix.ui.messenger.holders.ViewHolderAudioMessageSender;
import com.selnorix.ui.messenger.holders.ViewHolderFileMessageRecipient;
import com.selnorix.ui.messenger.holders.ViewHolderFileMessageSender;
import com.selnorix.ui.messenger.holders.ViewHolderImageMessageRecipient;
import com.selnorix.ui.messenger.holders.ViewHolderImageMessageSender;
import com.selnorix.ui.messenger.interfaces.DeleteChatRow;
import com.selnorix.ui.messenger.interfaces.NotifyItemDeleted;
import com.selnorix.ui.messenger.presenter.SelnorixChatPresenter;
import com.selnorix.ui.messenger.registry.MediaPlayerRegistry;
import com.selnorix.ui.utils.Blur;
import com.selnorix.ui.utils.Common;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.vanniktech.emoji.EmojiTextView;

import java.io.File;
import java.util.List;

public class MessageChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements NotifyItemDeleted{

    /**
     * View-type ids returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder. CHAT_DATE_LABEL is also compared with ChatMessage.type, so date-label
     * entries carry this same number in their type field.
     */
    public static final int SENDER = 0;
    public static final int RECIPIENT = 1;
    public static final int RECALLED_MESSAGE_SENDER = 2;
    public static final int RECALLED_MESSAGE_RECIPIENT = 3;
    public static final int CHAT_DATE_LABEL = 4;
    public static final int CHAT_SENDER_IMAGE = 5;
    public static final int CHAT_RECIPIENT_IMAGE = 6;
    public static final int CHAT_SENDER_AUDIO = 7;
    public static final int CHAT_RECIPIENT_AUDIO = 8;
    public static final int CHAT_RECIPIENT_PDF = 9;
    public static final int CHAT_SENDER_PDF = 10;
    /**
     * Static and assigned by reference in the constructor, so every instance works on the caller's
     * own list. The add, set, remove and clear calls below change that list directly.
     */
    public static List<ChatMessage> mChatList;
    /**
     * Static; used for resources, dialogs, toasts, clipboard access and the Picasso and Glide
     * loads. Every instance uses the context from the most recent two-argument constructor call.
     */
    public static Context mContext;
    private TypedArray colors;
    /**
     * Default SharedPreferences, read during binding for the usernames whose first letter fills
     * the avatar bubbles.
     */
    private SharedPreferences prefs;
    /**
     * Static root reference of the default Firebase database; only recallMessage1 builds paths
     * from it.
     */
    public static DatabaseReference mDatabase;
    private ClickListenerChatFirebase mClickListenerChatFirebase;
    private static String TAG = MessageChatAdapter.class.getSimpleName();
    boolean left = true;
    /**
     * Layout position of the last long-pressed row. It starts at RecyclerView.NO_POSITION, and a
     * plain tap on a text row moves it to 0.
     */
    private int selectedPos = RecyclerView.NO_POSITION;
    /**
     * Overwritten on every bind, so it refers to whichever holder was bound last. The dialog
     * handlers call setSelected(false) on its itemView.
     */
    private RecyclerView.ViewHolder selectableViewHolder;
    private DeleteChatRow deleteChatRowListener;

    /**
     * Stores the list, context and database root in the static fields, replacing what any earlier
     * instance set. It also obtains the colors_array typed array and the default preferences for
     * this instance.
     */
    public MessageChatAdapter(List<ChatMessage> fireChats, Context mContext, ClickListenerChatFirebase mClickListenerChatFirebase) {
        this.mContext = mContext;
        this.mChatList = fireChats;
        this.colors = mContext.getResources().obtainTypedArray(R.array.colors_array);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        this.mDatabase = FirebaseDatabase.getInstance().getReference();
        this.mClickListenerChatFirebase = mClickListenerChatFirebase;
    }

    /**
     * Sets nothing. An instance made this way relies on static fields set by an earlier call to
     * the other constructor, and its prefs stays null.
     */
    public MessageChatAdapter() {
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    /**
     * Classifies the message at position by walking one chain of conditions. The first test that
     * matches decides the view type, so the order of the tests is the priority order.
     */
    @Override
    public int getItemViewType(int position) {
        // Recall status 3 or 2 wins over everything, then a date-label type. Image rows match any
        // message type that contains "message_with_image", while the other tests need an exact
        // string. Recipient audio and pdf rows need the audio URL to contain the message key.
        // Anything left falls to RECIPIENT. For example, status 1 with type "message_with_audio"
        // and a URL lacking the key renders as a plain recipient text bubble. Non-label,
        // non-recalled rows need a non-null message type, or contains throws NullPointerException.
        return mChatList.get(position).getmRecipientOrSenderRecallStatus() == 3 ? RECALLED_MESSAGE_RECIPIENT
                : mChatList.get(position).getmRecipientOrSenderRecallStatus() == 2 ? RECALLED_MESSAGE_SENDER
                : mChatList.get(position).type == CHAT_DATE_LABEL ? CHAT_DATE_LABEL
                : mChatList.get(position).getRecipientOrSenderStatus() == 0 && mChatList.get(position).getMessageType().contains("message_with_image") ? CHAT_SENDER_IMAGE
                : mChatList.get(position).getRecipientOrSenderStatus() == 1 && mChatList.get(position).getMessageType().contains("message_with_image") ? CHAT_RECIPIENT_IMAGE
                : mChatList.get(position).getRecipientOrSenderStatus() == 0 && mChatList.get(position).getMessageType().equals("message_with_out_image") ? SENDER
                : mChatList.get(position).getRecipientOrSenderStatus() == 0 && mChatList.get(position).getMessageType().equals("message_with_audio") ? CHAT_SENDER_AUDIO
                : mChatList.get(position).getRecipientOrSenderStatus() == 1 && mChatList.get(position).getMessageType().equals("message_with_audio") && (mChatList.get(position).getAudioFileUrl().contains(mChatList.get(position).getMessageKey())) ? CHAT_RECIPIENT_AUDIO
                : mChatList.get(position).getRecipientOrSenderStatus() == 0 && mChatList.get(position).getMessageType().equals("message_with_pdf") ? CHAT_SENDER_PDF
                : mChatList.get(position).getRecipientOrSenderStatus() == 1 && mChatList.get(position).getMessageType().equals("message_with_pdf") && (mChatList.get(position).getAudioFileUrl().contains(mChatList.get(position).getMessageKey())) ? CHAT_RECIPIENT_PDF
                : RECIPIENT;
    }

    /**
     * Pairs each view type with a layout and holder class; onBindViewHolder's casts depend on this
     * pairing. The sender image, audio and file holders also receive this adapter. Any view type
     * outside 0–10 falls back to the sender text layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // With false, RecyclerView attaches each row itself when it lays the row out. With true,
        // inflate would attach the row to the RecyclerView during inflation.
        boolean shouldAttachToParentImmediately = false;

        RecyclerView.ViewHolder viewHolder;

        switch (viewType) {
            case SENDER:
                View viewSender = inflater.inflate(R.layout.item_message_right, viewGroup, shouldAttachToParentImmediately);
                viewHolder = new ViewHolderSender(viewSender);
                break;
            case RECIPIENT:
                View viewRecipient = inflater.inflate(R.layout.item_message_left, viewGroup, shouldAttachToParentImmediately);
                viewHolder = new ViewHolderRecipient(viewRecipient);
                break;
            case RECALLED_MESSAGE_SENDER:
                View viewSenderRecalled = inflater.inflate(R.layout.item_message_recalled_right, viewGroup, shouldAttachToParentImmediately);
                viewHolder = new ViewHolderSenderRecalled(viewSenderRecalled);
                break;
            case RECALLED_MESSAGE_RECIPIENT:
                View viewRecipientRecalled = inflater.inflate(R.layout.item_message_recalled_left, viewGroup, shouldAttachToParentImmediately);
                viewHolder = new ViewHolderRecipientRecalled(viewRecipientRecalled);
                break;
            case CHAT_DATE_LABEL:
                View viewDateLabel = inflater.inflate(R.layout.item_message_chat_date_label, viewGroup, shouldAttachToParentImmediately);
                viewHolder = new ViewHolderDateLabel(viewDateLabel);
                break;
            case CHAT_SENDER_IMAGE:
                View viewSenderImage = inflater.inflate(R.layout.item_message_right_image1, viewGroup, shouldAttachToParentImmediately);
                viewHolder = new ViewHolderImageMessageSender(viewSenderImage, this);
                break;
            case CHAT_RECIPIENT_IMAGE:
                View viewRecipientImage = inflater.inflate(R.layout.item_message_left_image1, viewGroup, shouldAttachToParentImmediately);
                viewHolder = new ViewHolderImageMessageRecipient(viewRecipientImage);
                break;
            case CHAT_SENDER_AUDIO:
                View viewSenderAudio = inflater.inflate(R.layout.item_message_right_audio, viewGroup, shouldAttachToParentImmediately);
                viewHolder = new ViewHolderAudioMessageSender(viewSenderAudio, this);
                break;
            case CHAT_RECIPIENT_AUDIO:
                View viewRecipientAudio = inflater.inflate(R.layout.item_message_left_audio, viewGroup, shouldAttachToParentImmediately);
                viewHolder = new ViewHolderAudioMessageRecipient(viewRecipientAudio);
                break;
            case CHAT_RECIPIENT_PDF:
                View viewRecipientPdf = inflater.inflate(R.layout.item_message_left_file, viewGroup, shouldAttachToParentImmediately);
                viewHolder = new ViewHolderFileMessageRecipient(viewRecipientPdf);
                break;
            case CHAT_SENDER_PDF:
                View viewSenderPdf = inflater.inflate(R.layout.item_message_right_file, viewGroup, shouldAttachToParentImmediately);
                viewHolder = new ViewHolderFileMessageSender(viewSenderPdf, this);
                break;

            default:
                View viewSenderDefault = inflater.inflate(R.layout.item_message_right, viewGroup, shouldAttachToParentImmediately);
                viewHolder = new ViewHolderSender(viewSenderDefault);
        }
        return viewHolder;
    }


    /**
     * Dispatches on the holder's view type to the matching configure method, which reads mChatList
     * at position. An unknown type binds nothing.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Recorded before the switch, so even date-label and recalled rows become the holder that
        // the dialog handlers later deselect.
        selectableViewHolder = viewHolder;

        switch (viewHolder.getItemViewType()) {
            case SENDER:
                ViewHolderSender viewHolderSender = (ViewHolderSender) viewHolder;
                configureSenderView(viewHolderSender, position);
                break;
            case RECIPIENT:
                ViewHolderRecipient viewHolderRecipient = (ViewHolderRecipient) viewHolder;
                configureRecipientView(viewHolderRecipient, position);
                break;
            case RECALLED_MESSAGE_SENDER:
                ViewHolderSenderRecalled viewHolderSenderRecalled = (ViewHolderSenderRecalled) viewHolder;
                configureSenderRecalledView(viewHolderSenderRecalled, position);
                break;
            case RECALLED_MESSAGE_RECIPIENT:
                ViewHolderRecipientRecalled viewHolderRecipientRecalled = (ViewHolderRecipientRecalled) viewHolder;
                configureRecipientRecalledView(viewHolderRecipientRecalled, position);
                break;
            case CHAT_DATE_LABEL:
                ViewHolderDateLabel viewHolderDateLabel = (ViewHolderDateLabel) viewHolder;
                configureDateLabelView(viewHolderDateLabel, position);
                break;
            case CHAT_SENDER_IMAGE:
                ViewHolderImageMessageSender viewHolderSenderImage = (ViewHolderImageMessageSender) viewHolder;
                configureSenderImageView(viewHolderSenderImage, position);
                break;
            case CHAT_RECIPIENT_IMAGE:
                ViewHolderImageMessageRecipient viewHolderRecieverImage = (ViewHolderImageMessageRecipient) viewHolder;
                configureRecieverImageView(viewHolderRecieverImage, position);
                break;
            case CHAT_SENDER_AUDIO:
                ViewHolderAudioMessageSender viewHolderAudioMessageSender = (ViewHolderAudioMessageSender) viewHolder;
                configureSenderAudio(viewHolderAudioMessageSender, position);
                break;
            case CHAT_RECIPIENT_AUDIO:
                ViewHolderAudioMessageRecipient viewHolderAudioMessageRecipient = (ViewHolderAudioMessageRecipient) viewHolder;
                configureRecipientAudio(viewHolderAudioMessageRecipient, position);
                break;
            case CHAT_RECIPIENT_PDF:
                ViewHolderFileMessageRecipient viewHolderFileMessageRecipient = (ViewHolderFileMessageRecipient) viewHolder;
                configureRecipientFile(viewHolderFileMessageRecipient, position);
                break;
            case CHAT_SENDER_PDF:
                ViewHolderFileMessageSender viewHolderFileMessageSender = (ViewHolderFileMessageSender) viewHolder;
                configureSenderFile(viewHolderFileMessageSender, position);
                break;

            default:
                break;
        }
    }

    /**
     * Text bubble for the current user's own messages. It also carries the Firebase message key
     * and chat reference in text views. A tap moves the selection and a long press opens the
     * recall/delete/copy dialog.
     */
    public class ViewHolderSender extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener {

        private EmojiTextView mSenderMessageTextView;
        private TextView txtViewAvatar;
        private TextView txtFirebaseMessageKey;
        private TextView txtFirebaseMessageChatRef;
        private TextView txtDatetime;
        private LinearLayout message_right_bubble_layout;

        public ViewHolderSender(View itemView) {
            super(itemView);
            mSenderMessageTextView = (EmojiTextView) itemView.findViewById(R.id.message_body);
            txtViewAvatar = (TextView) itemView.findViewById(R.id.txtViewAvatar);
            txtFirebaseMessageKey = (TextView) itemView.findViewById(R.id.firebase_message_key);
            txtFirebaseMessageChatRef = (TextView) itemView.findViewById(R.id.firebase_message_chat_ref);
            txtDatetime = (TextView) itemView.findViewById(R.id.textView_datetime);
            message_right_bubble_layout = (LinearLayout) itemView.findViewById(R.id.message_right_bubble_layout);

            // SRC_ATOP keeps the background's shape and alpha but paints it with blue_grey_300.
            // Every sender bubble gets this tint when its holder is created.
            message_right_bubble_layout.getBackground().setColorFilter(mContext.getResources().getColor(R.color.blue_grey_300), PorterDuff.Mode.SRC_ATOP);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public TextView getSenderMessageTextView() {
            return mSenderMessageTextView;
        }

        public TextView getFirebaseMessageKey() {
            return txtFirebaseMessageKey;
        }

        public TextView getFirebaseMessageChatRef() {
            return txtFirebaseMessageChatRef;
        }

        public TextView getTxtViewAvatar() {
            return txtViewAvatar;
        }

        public TextView getDateTimeTextView() {
            return txtDatetime;
        }

        public LinearLayout getMessageRightBubbleLayout() {
            return message_right_bubble_layout;
        }

        /**
         * First asks for a redraw of the previously selected row, then stores and redraws the new
         * one, so both rows rebind with the current selectedPos. Returning true consumes the
         * press, so onClick does not also fire.
         */
        @Override
        public boolean onLongClick(View view) {
            // Updating old as well as new positions
            notifyItemChanged(selectedPos);
            selectedPos = getLayoutPosition();
            notifyItemChanged(selectedPos);
            makePhoneVibrate(view);
            // The message comes from getAdapterPosition, but clickedPos is the layout position.
            // The two differ only while adapter changes wait for the next layout pass.
            showAlertDialog(mChatList.get(getAdapterPosition()), getSenderMessageTextView().getText().toString(), selectedPos, view);
            return true;
        }

        @Override
        public void onClick(View view) {
            // Updating old as well as new positions
            notifyItemChanged(selectedPos);
            // A plain tap moves the selection to position 0 rather than to NO_POSITION. As a
            // result, both the old selected row and the first row are rebound.
            selectedPos = 0;
            notifyItemChanged(selectedPos);
        }
    }

    /**
     * Text bubble for the other participant's messages; no tint is applied. A long press offers
     * only copying, never recall or delete.
     */
    public class ViewHolderRecipient extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener {

        private EmojiTextView mRecipientMessageTextView;
        private TextView txtViewAvatar;
        private TextView txtDatetime;
        private LinearLayout messageLeftBubbleLayout;

        public ViewHolderRecipient(View itemView) {
            super(itemView);
            mRecipientMessageTextView = (EmojiTextView) itemView.findViewById(R.id.message_body);
            txtViewAvatar = (TextView) itemView.findViewById(R.id.txtViewAvatar);
            txtDatetime = (TextView) itemView.findViewById(R.id.textView_datetime);
            messageLeftBubbleLayout = (LinearLayout) itemView.findViewById(R.id.message_left_bubble_layout);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

        }

        public TextView getRecipientMessageTextView() {
            return mRecipientMessageTextView;
        }

        public TextView getTxtViewAvatar() {
            return txtViewAvatar;
        }

        public TextView getDateTimeTextView() {
            return txtDatetime;
        }

        public LinearLayout getMessageLeftBubbleLayout() {
            return messageLeftBubbleLayout;
        }

        @Override
        public boolean onLongClick(View view) {
            // Updating old as well as new positions
            notifyItemChanged(selectedPos);
            selectedPos = getLayoutPosition();
            notifyItemChanged(selectedPos);
            makePhoneVibrate(view);
            showAlertDialogCopyOnly(getRecipientMessageTextView().getText().toString(), selectedPos);
            return true;
        }

        @Override
        public void onClick(View view) {
            // Updating old as well as new positions
            notifyItemChanged(selectedPos);
            selectedPos = 0;
            notifyItemChanged(selectedPos);
        }
    }

    /**
     * Placeholder row for a recalled message from the other participant. Its single text view
     * shows the message field, which recallMessage overwrites with "Message recalled".
     */
    public class ViewHolderRecipientRecalled extends RecyclerView.ViewHolder {

        private TextView txtMessageRecalled;


        public ViewHolderRecipientRecalled(View itemView) {
            super(itemView);
            txtMessageRecalled = (TextView) itemView.findViewById(R.id.txt_message_recalled);
        }

        public TextView getRecipientRecalledTextView() {
            return txtMessageRecalled;
        }

    }

    /**
     * Placeholder row for a recalled message sent by the current user; it shows the stored message
     * text.
     */
    public class ViewHolderSenderRecalled extends RecyclerView.ViewHolder {

        private TextView txtMessageRecalled;


        public ViewHolderSenderRecalled(View itemView) {
            super(itemView);
            txtMessageRecalled = (TextView) itemView.findViewById(R.id.txt_message_recalled);
        }

        public TextView getSenderRecalledTextView() {
            return txtMessageRecalled;
        }

    }

    /**
     * Row separating days. Its text is the label entry's message field.
     */
    public class ViewHolderDateLabel extends RecyclerView.ViewHolder {

        private TextView txtChatDateLabel;

        public ViewHolderDateLabel(View itemView) {
            super(itemView);
            txtChatDateLabel = (TextView) itemView.findViewById(R.id.textView_chat_date_label);
        }

        public TextView getChatDateLabelTextView() {
            return txtChatDateLabel;
        }
    }

    /**
     * Picasso Transformation that blurs a loaded bitmap. Because it returns a new bitmap, it
     * recycles the source, as Picasso requires of transformations. The constant key names these
     * blurred results in Picasso's cache.
     */
    public Transformation blurTransformation = new Transformation() {

        @Override
        public Bitmap transform(Bitmap source) {

            // The argument 10 is passed to Blur.fastblur unchanged; the returned bitmap replaces
            // the source in Picasso's pipeline.
            Bitmap blurred = Blur.fastblur(mContext, source, 10);
            source.recycle();
            return blurred;
        }

        @Override
        public String key() {
            return "blur()";
        }
    };


    /**
     * Fills text, key, chat reference and timestamp from the message. The avatar shows the first
     * character of the "mCurrentUserUsername" preference. When that preference is absent, the
     * avatar keeps whatever text the recycled view already had.
     */
    private void configureSenderView(final ViewHolderSender viewHolderSender, int position) {
        ChatMessage senderFireMessage = mChatList.get(position);
        viewHolderSender.getSenderMessageTextView().setText(senderFireMessage.getMessage());
        viewHolderSender.getFirebaseMessageKey().setText(senderFireMessage.getFirebase_message_key());
        viewHolderSender.getFirebaseMessageChatRef().setText(senderFireMessage.getChatRef());
        // Friendly date, a space, then the time, both derived from getTimeStampUser; most of the
        // configure methods below build the same string.
        viewHolderSender.getDateTimeTextView().setText(Common.getUserFriendlyDate(mContext, senderFireMessage.getTimeStampUser()) + " " + Common.getUserTime(senderFireMessage.getTimeStampUser()));
        String sender_username = prefs.getString("mCurrentUserUsername", null);
        if (sender_username != null) {
            viewHolderSender.getTxtViewAvatar().setText(sender_username.substring(0, 1));
        }
    }

    /**
     * Same as the sender version, but the avatar letter comes from the "rec_username" preference
     * and no key or chat reference is shown.
     */
    private void configureRecipientView(ViewHolderRecipient viewHolderRecipient, int position) {
        ChatMessage recipientFireMessage = mChatList.get(position);
        viewHolderRecipient.getRecipientMessageTextView().setText(recipientFireMessage.getMessage());
        String recipient_username = prefs.getString("rec_username", null);
        prefs.getString("rec_pos_no", null);
        if (recipient_username != null) {
            viewHolderRecipient.getTxtViewAvatar().setText(recipient_username.substring(0, 1));
        }
        viewHolderRecipient.getDateTimeTextView().setText(Common.getUserFriendlyDate(mContext, recipientFireMessage.getTimeStampUser()) + " " + Common.getUserTime(recipientFireMessage.getTimeStampUser()));
    }

    /**
     * Looks for the sent image at SentChatImagesPath/<messageKey>.jpg. When it exists, Picasso
     * decodes it center-cropped to 300×300, hiding imageHolderLayout on success and showing it on
     * error. When it is missing, the overlay is hidden and Glide shows the placeholder drawable.
     */
    private void configureSenderImageView(final ViewHolderImageMessageSender viewHolderSenderImage, int position) {
        ChatMessage chatMessage = mChatList.get(position);
        File file = new File(Common.getSentChatImagesPath() + "/" + chatMessage.getMessageKey() + ".jpg");
        if (file.exists()) {

            Picasso.with(mContext).load(file)
                    .placeholder(R.drawable.selnorix_image_place_holder_small)
                    .error(R.drawable.ic_qiscus_img)
                    .resize(300, 300)
                    .centerCrop()
                    .into(viewHolderSenderImage.thumbnailView, new Callback() {
                        @Override
                        public void onSuccess() {
                            if (viewHolderSenderImage.imageHolderLayout != null)
                                viewHolderSenderImage.imageHolderLayout.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onError() {
                            viewHolderSenderImage.imageHolderLayout.setVisibility(View.VISIBLE);
                        }
                    });

        } else {
            viewHolderSenderImage.imageHolderLayout.setVisibility(View.INVISIBLE);
            Glide.with(mContext)
                    .load(R.drawable.selnorix_image_place_holder_small)
                    .into(viewHolderSenderImage.thumbnailView);
        }
        // Exact "message_with_image" means no caption. Any other type containing that string
        // reaches this method through getItemViewType's contains test and shows the message text
        // as a caption.
        if (chatMessage.getMessageType().equals("message_with_image")) {
            viewHolderSenderImage.imageDescView.setVisibility(View.GONE);
        } else {
            viewHolderSenderImage.imageDescView.setVisibility(View.VISIBLE);
            viewHolderSenderImage.imageDescView.setText(chatMessage.getMessage());
        }
        viewHolderSenderImage.timestampView.setText(Common.getUserFriendlyDate(mContext, chatMessage.getTimeStampUser()) + " " + Common.getUserTime(chatMessage.getTimeStampUser()));
    }

    /**
     * Received images are looked for at ChatImagesPath/<messageKey>.jpg. When the file exists, the
     * size label is hidden and Picasso loads it as on the sender side. When it is missing, only
     * imageHolderLayout is shown and the thumbnail is left as it was.
     */
    private void configureRecieverImageView(final ViewHolderImageMessageRecipient viewHolderRecieverImage, int position) {

        ChatMessage chatMessage = mChatList.get(position);
        File file = new File(Common.getChatImagesPath() + "/" + chatMessage.getMessageKey() + ".jpg");
        if (file.exists()) {
            viewHolderRecieverImage.fileSize.setVisibility(View.INVISIBLE);
            Picasso.with(mContext).load(file)
                    .placeholder(R.drawable.selnorix_image_place_holder_small)
                    .error(R.drawable.ic_qiscus_img)
                    .resize(300, 300)
                    .centerCrop()
                    .into(viewHolderRecieverImage.thumbnailView, new Callback() {
                        @Override
                        public void onSuccess() {
                            if (viewHolderRecieverImage.imageHolderLayout != null)
                                viewHolderRecieverImage.imageHolderLayout.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onError() {
                            viewHolderRecieverImage.imageHolderLayout.setVisibility(View.VISIBLE);
                        }
                    });

        } else {
            viewHolderRecieverImage.imageHolderLayout.setVisibility(View.VISIBLE);
        }
        if (chatMessage.getMessageType().equals("message_with_image")) {
            viewHolderRecieverImage.imageDescView.setVisibility(View.GONE);
        } else {
            viewHolderRecieverImage.imageDescView.setVisibility(View.VISIBLE);
            viewHolderRecieverImage.imageDescView.setText(chatMessage.getMessage());
        }
        // The size text is set whenever the message carries one, even if the label was hidden
        // above because the file exists.
        if (chatMessage.getFileSize() != null) {
            viewHolderRecieverImage.fileSize.setText(chatMessage.getFileSize());
        }
        viewHolderRecieverImage.timestampView.setText(Common.getUserFriendlyDate(mContext, chatMessage.getTimeStampUser()) + " " + Common.getUserTime(chatMessage.getTimeStampUser()));
    }

    /**
     * Shows the stored message text for a recipient-side recalled row.
     */
    private void configureRecipientRecalledView(ViewHolderRecipientRecalled viewHolderRecipientRecalled, int position) {
        ChatMessage recipientRecalledFireMessage = mChatList.get(position);
        viewHolderRecipientRecalled.getRecipientRecalledTextView().setText(recipientRecalledFireMessage.getMessage());
    }

    /**
     * Shows the stored message text for a sender-side recalled row.
     */
    private void configureSenderRecalledView(ViewHolderSenderRecalled viewHolderSenderRecalled, int position) {
        ChatMessage senderRecalledFireMessage = mChatList.get(position);
        viewHolderSenderRecalled.getSenderRecalledTextView().setText(senderRecalledFireMessage.getMessage());
    }

    /**
     * Shows the date label's message text.
     */
    private void configureDateLabelView(ViewHolderDateLabel viewHolderDateLabel, int position) {
        ChatMessage chatDateLabel = mChatList.get(position);
        viewHolderDateLabel.getChatDateLabelTextView().setText(chatDateLabel.getMessage());
    }

    /**
     * Counts every entry, date labels included, because all of them occupy a row.
     */
    @Override
    public int getItemCount() {
        return mChatList.size();
    }


    /**
     * Merges an incoming message with the last row instead of appending a duplicate. If the text
     * (null counts as equal to null) and timestamp both match the last entry, it replaces that
     * entry. For example, last "hi" at 5000 and new "hi" at 5000 replaces, but new "hi" at 5001
     * appends. Image-type messages with the same timestamp also replace even when their text
     * differs. An empty list always appends.
     */
    public void refillAdapter(ChatMessage newFireChatMessage) {

        if (!mChatList.isEmpty()) {
            ChatMessage oldChatMessage = mChatList.get(getItemCount() - 1);
            if (TextUtils.equals(oldChatMessage.getMessage(), newFireChatMessage.getMessage()) && oldChatMessage.getTimeStampUser() == newFireChatMessage.getTimeStampUser()) {
                mChatList.set(getItemCount() - 1, newFireChatMessage);
                notifyItemChanged(getItemCount() - 1);
            } else if (oldChatMessage.getMessageType() != null && newFireChatMessage.getMessageType() != null && oldChatMessage.getMessageType().contains("message_with_image") && newFireChatMessage.getMessageType().contains("message_with_image")
                    && oldChatMessage.getTimeStampUser() == newFireChatMessage.getTimeStampUser()) {
                mChatList.set(getItemCount() - 1, newFireChatMessage);
                notifyItemChanged(getItemCount() - 1);
            } else {
                mChatList.add(newFireChatMessage);
                // Appending redraws every row rather than inserting one row, so no insert
                // animation runs.
                notifyDataSetChanged();
            }
        } else {
            mChatList.add(newFireChatMessage);
            notifyDataSetChanged();
        }

    }

    /**
     * notifyItemRemoved animates the removal. notifyItemRangeChanged then rebinds the rows from
     * position onward, because they shifted up and their configure calls and click handlers read
     * positions.
     */
    public void removeAt(int position) {
        mChatList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mChatList.size());
    }

    /**
     * Scans the whole list for entries whose key equals messageKey, which must be non-null. A
     * match is replaced in place when the incoming recall status is 0, and removed through
     * removeAt otherwise.
     */
    public void updateRecalledMessage(ChatMessage newFireChatMessage, String messageKey) {
        for (int i = 0; i < mChatList.size(); i++) {
            ChatMessage oldMessageChat = mChatList.get(i);
            if (messageKey.equals(oldMessageChat.getMessageKey())) {
                if (newFireChatMessage.getmRecipientOrSenderRecallStatus() == 0) {
                    mChatList.set(i, newFireChatMessage);
                    notifyItemChanged(i);
                } else {
                    removeAt(i);
                }
            }
        }

    }


    /**
     * Appends unconditionally. Unlike refillAdapter, it never compares with the last row.
     */
    public void refreshAdapter(ChatMessage newFireChatMessage) {
        mChatList.add(newFireChatMessage);
        notifyDataSetChanged();

    }

    /**
     * Empties the shared list without notifying RecyclerView, so the caller must refresh or drop
     * the adapter before the next layout.
     */
    public void cleanUp() {
        mChatList.clear();
    }

    /**
     * NotifyItemDeleted callback that only notifies. The caller must already have removed the
     * entry from mChatList, or the item count and the notification disagree.
     */
    @Override
    public void itemDeleted(int position) {
        notifyItemRemoved(position);
    }

    /**
     * LONG_PRESS feedback on the pressed view; the system's haptic settings decide whether the
     * device vibrates.
     */
    private void makePhoneVibrate(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
    }

    /**
     * The selected index follows the items array: 0 recall, 1 delete, 2 copy. Recall and delete
     * receive the message and the layout position captured at long-press time. Delete leaves the
     * selected state untouched.
     */
    public void showAlertDialog(final ChatMessage message, final String displayed_message, final int clickedPos, final View view) {
        final CharSequence[] items = {"Recall", "Delete", "Copy"};

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    selectableViewHolder.itemView.setSelected(false);
                    // Messages can only be recalled within 30 minutes of sending
                    long thirtyMinutesAgo = System.currentTimeMillis() - 30 * 60 * 1000;
                    // getTimeStampUser must be epoch milliseconds for this test to work. For
                    // example, at now = 10,000,000 the cutoff is 8,200,000. A message stamped
                    // 9,000,000 is recalled, and one stamped 8,000,000 only shows the toast.
                    if (message.getTimeStampUser() > thirtyMinutesAgo) {
                        recallMessage(message, clickedPos, view);
                    } else {
                        Toast.makeText(mContext, "Time window expired", Toast.LENGTH_SHORT).show();
                    }


                } else if (item == 1) {
                    deleteMessage(message, clickedPos);
                } else if (item == 2) {
                    selectableViewHolder.itemView.setSelected(false);
                    copyToClipBoard(displayed_message);
                }
            }
        });
        builder.show();
    }

    /**
     * Single-item dialog for received text. Choosing Copy deselects the last-bound holder and
     * copies the displayed text.
     */
    private void showAlertDialogCopyOnly(final String displayed_message, final int selectedPos) {
        final CharSequence[] items = {"Copy"};

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    selectableViewHolder.itemView.setSelected(false);
                    copyToClipBoard(displayed_message);
                }
            }
        });
        builder.show();
    }

    /**
     * Writes the recall under selnorixChats/<chatRef>/messages for both sender and recipient. Each
     * side's message becomes "Message recalled" and its isMessageRecalled flag the string "true".
     * It then deletes the chat's whole meta node. The local list and the adapter are not touched.
     */
    public void recallMessage1(final ChatMessage message, final int clickedPos, final View view) {

        //Recall the message(withOut Deleting it)
        DatabaseReference recallMessage = mDatabase.child("selnorixChats").child(message.getChatRef()).child("messages").child(message.getSender()).child(message.getMessageKey()).child("message");
        recallMessage.setValue("Message recalled");
        DatabaseReference receiverMessageChange = mDatabase.child("selnorixChats").child(message.getChatRef()).child("messages").child(message.getRecipient()).child(message.getMessageKey()).child("message");
        receiverMessageChange.setValue("Message recalled").addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {

            }
        });
        // Flag the message as recalled for both participants
        DatabaseReference recallMessage2 = mDatabase.child("selnorixChats").child(message.getChatRef()).child("messages").child(message.getSender()).child(message.getMessageKey()).child("isMessageRecalled");
        recallMessage2.setValue("true");
        DatabaseReference receiverMessageChange2 = mDatabase.child("selnorixChats").child(message.getChatRef()).child("messages").child(message.getRecipient()).child(message.getMessageKey()).child("isMessageRecalled");
        receiverMessageChange2.setValue("true");
        // Exceptions from building the meta path or starting its removal are printed and
        // swallowed, so the recall writes above still stand.
        try {
            mDatabase.child("selnorixChats").child(message.getChatRef()).child("meta").getRef().removeValue();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Applies the same four recall writes through FirebaseConstants.getMessageChatDatabase,
     * without waiting for them to finish. It then removes the row locally and updates the meta
     * node when needed.
     */
    public void recallMessage(final ChatMessage message, int clickedPos, View view) {

        //Recall the message(withOut Deleting it)
        FirebaseConstants.getMessageChatDatabase(message.getChatRef()).child(message.getSender()).child(message.getMessageKey()).child("message").setValue("Message recalled");
        FirebaseConstants.getMessageChatDatabase(message.getChatRef()).child(message.getRecipient()).child(message.getMessageKey()).child("message").setValue("Message recalled");


        // Flag the message as recalled for both participants
        FirebaseConstants.getMessageChatDatabase(message.getChatRef()).child(message.getSender()).child(message.getMessageKey()).child("isMessageRecalled").setValue("true");
        FirebaseConstants.getMessageChatDatabase(message.getChatRef()).child(message.getRecipient()).child(message.getMessageKey()).child("isMessageRecalled").setValue("true");

        // The row disappears immediately, whatever the outcome of the writes above, and the index
        // comparison below uses the shortened list.
        mChatList.remove(clickedPos);
        notifyItemRemoved(clickedPos);
        // True when the removed row was the last one. For example, with five rows and clickedPos
        // 4, the size becomes 4 and the meta node is rewritten from the nearest earlier message.
        // Removing index 2 would leave meta alone.
        if (clickedPos == mChatList.size() || clickedPos == mChatList.size() + 1) {
            String previousMsg = getPreviousMessage(message, clickedPos);
            updateMetaTable(previousMsg, message, clickedPos);

        }

        Toast.makeText(mContext, "Message recalled", Toast.LENGTH_SHORT).show();

    }


    /**
     * Removes only the sender-side copy of the message in Firebase by setting it to null; the
     * recipient's copy stays. The local removal and meta update then follow the same rules as
     * recallMessage.
     */
    public void deleteMessage(final ChatMessage message, int clickedPos) {
        FirebaseConstants.getMessageChatDatabase(message.getChatRef()).child(message.getSender()).child(message.getMessageKey()).setValue(null);

        mChatList.remove(clickedPos);
        notifyItemRemoved(clickedPos);
        Log.e(TAG, "Clicked Pos = " + clickedPos + " chatSize = " + (mChatList.size() - 1));
        if (clickedPos == mChatList.size() || clickedPos == mChatList.size() + 1) {
            String previousMsg = getPreviousMessage(message, clickedPos);
            updateMetaTable(previousMsg, message, clickedPos);
        }
        Toast.makeText(mContext, "Message deleted", Toast.LENGTH_SHORT).show();
    }


    /**
     * Puts the text on the system clipboard as plain text labelled "Copied Text", then confirms
     * with a toast.
     */
    public void copyToClipBoard(String text) {
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied Text", text);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(mContext, "Message copied", Toast.LENGTH_SHORT).show();
    }

    /**
     * pos is the index just removed, so pos - 1 is the row that preceded it. The result is either
     * a sentinel string or "message,type,timestamp" joined by commas, and updateMetaTable parses
     * that format.
     */
    public String getPreviousMessage(ChatMessage message, int pos) {
        int prevPos = pos - 1;
        // date labels stand before each day's first message, and stay when that day's messages are deleted: the message before is the one before them
        while (prevPos >= 0 && mChatList.get(prevPos).type == CHAT_DATE_LABEL) prevPos--;

        // Example: for [label, "a", label] after removing a row at 3, the walk skips the label at
        // 2 and yields "a,<type>,<timestamp>". For [label] alone, prevPos reaches -1 and the
        // sentinel is returned.
        return prevPos == -1 ? "No previous message in list" :
                mChatList.get(prevPos).getMessage() + "," + mChatList.get(prevPos).getMessageType() + "," + mChatList.get(prevPos).getTimeStampUser();
    }

    /**
     * With the sentinel, only date labels can remain, because the removed row was last and every
     * earlier row is a label. So the list is cleared and the meta node deleted. Otherwise the
     * previous message's text, type and timestamp are written to meta as three separate writes.
     * Parse or write failures are printed and swallowed.
     */
    private void updateMetaTable(String previousMsg, ChatMessage message, int clickedPos) {
        try {
            if (previousMsg.equals("No previous message in list")) {
                mChatList.clear();
                notifyDataSetChanged();
                FirebaseConstants.getMetaChatDatabase(message.getChatRef()).removeValue();
            } else {
                // split from the end so commas inside the message text are kept
                int typeEnd = previousMsg.lastIndexOf(',');
                int messageEnd = previousMsg.lastIndexOf(',', typeEnd - 1);
                String msg = previousMsg.substring(0, messageEnd);
                String messageType = previousMsg.substring(messageEnd + 1, typeEnd);
                String lastUpdate = previousMsg.substring(typeEnd + 1);
                FirebaseConstants.getMetaChatDatabase(message.getChatRef()).child("messageType").setValue(messageType);
                FirebaseConstants.getMetaChatDatabase(message.getChatRef()).child("lastMessage").setValue(msg);
                FirebaseConstants.getMetaChatDatabase(message.getChatRef()).child("lastUpdate").setValue(Long.parseLong(lastUpdate));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets only the time of day, with no date, unlike the other rows; the holder's other views are
     * left as created.
     */
    private void configureSenderAudio(ViewHolderAudioMessageSender viewHolderAudioMessageSender, int position) {
        ChatMessage senderAudioMessage = mChatList.get(position);
        viewHolderAudioMessageSender.message_time_tv.setText(Common.getUserTime(senderAudioMessage.getTimeStampUser()));
    }

    /**
     * Shows date and time. The size label is hidden once ChatAudioPath/<messageKey>.m4a exists
     * locally, and shows the message's file size otherwise.
     */
    private void configureRecipientAudio(ViewHolderAudioMessageRecipient viewHolderAudioMessageRecipient, int position) {
        ChatMessage recipientAudioMessage = mChatList.get(position);
        viewHolderAudioMessageRecipient.message_time_tv.setText(Common.getUserFriendlyDate(mContext, recipientAudioMessage.getTimeStampUser()) + " " + Common.getUserTime(recipientAudioMessage.getTimeStampUser()));
        File storageDir = new File(Common.getChatAudioPath() + "/");
        File localFile = new File(storageDir.getAbsolutePath() + "/" + recipientAudioMessage.getMessageKey() + ".m4a");
        if (localFile.exists()) {
            viewHolderAudioMessageRecipient.audio_size.setVisibility(View.GONE);
        } else {
            viewHolderAudioMessageRecipient.audio_size.setVisibility(View.VISIBLE);
            viewHolderAudioMessageRecipient.audio_size.setText(recipientAudioMessage.getFileSize());
        }


    }

    /**
     * The message text holds "size,name". For example, "1.2 MB,report.pdf" shows "report.pdf" and
     * "PDF    1.2 MB". A name containing a comma keeps only its part before that comma, and text
     * without a comma becomes the size with an empty name.
     */
    private void configureSenderFile(ViewHolderFileMessageSender viewHolderFileMessageSender, int position) {
        ChatMessage senderFileMessage = mChatList.get(position);
        String[] parts = senderFileMessage.getMessage().split(",");
        String fileSize = parts[0];
        String fileName = parts.length > 1 ? parts[1] : "";
        viewHolderFileMessageSender.message_time_tv.setText(Common.getUserFriendlyDate(mContext, senderFileMessage.getTimeStampUser()) + " " + Common.getUserTime(senderFileMessage.getTimeStampUser()));
        viewHolderFileMessageSender.fileNameView.setText(fileName);
        viewHolderFileMessageSender.fileTypeView.setText("PDF    " + fileSize);
    }

    /**
     * Parses and shows the same "size,name" text as the sender version. It also hides the download
     * icon and progress view once ChatDocumentsPath/<messageKey>.pdf exists locally.
     */
    private void configureRecipientFile(ViewHolderFileMessageRecipient viewHolderFileMessageRecipient, int position) {
        ChatMessage recipientFileMessage = mChatList.get(position);
        String[] parts = recipientFileMessage.getMessage().split(",");
        String fileSize = parts[0];
        String fileName = parts.length > 1 ? parts[1] : "";
        viewHolderFileMessageRecipient.message_time_tv.setText(Common.getUserFriendlyDate(mContext, recipientFileMessage.getTimeStampUser()) + " " + Common.getUserTime(recipientFileMessage.getTimeStampUser()));
        viewHolderFileMessageRecipient.fileNameView.setText(fileName);
        viewHolderFileMessageRecipient.fileTypeView.setText("PDF    " + fileSize);
        //Hide progress and download icon
        File file = new File(Common.getChatDocumentsPath() + "/" + recipientFileMessage.getMessageKey() + ".pdf");
        if (file.exists()) {
            viewHolderFileMessageRecipient.downloadIconView.setVisibility(View.GONE);
            viewHolderFileMessageRecipient.progressView.setVisibility(View.GONE);
        }

    }

    // Stops and resets every registered media player
    public void detachView() {
        new SelnorixChatPresenter().listener = null;
        // Null entries are skipped. stop is called only on a playing player, then reset returns
        // each one to its idle state so it can be prepared again. The registry list itself is not
        // cleared.
        for (MediaPlayer mediaPlayer : MediaPlayerRegistry.mList) {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying())
                    mediaPlayer.stop();
                mediaPlayer.reset();
            }
        }
    }


}
