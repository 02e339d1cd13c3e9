/*
 * Handles an image message the user sent. A tap on the thumbnail opens the image in the photo
 * viewer from the sent-images folder, and a long press anywhere on the row offers Recall or
 * Delete. Both actions write to the Firebase chat node, remove the row from the adapter's shared
 * static list and notify the adapter through NotifyItemDeleted. When the removed row was the last
 * one, getPreviousMessage finds the newest remaining message. updateMetaTable then writes it to
 * the chat's meta node as last message, type and time, or clears the list and the meta node when
 * no message remains.
 */
package com.selnorix.ui.messenger.holders;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnorix.R;
import com.selnorix.adapter.MessageChatAdapter;
import com.selnorix.data.model.ChatMessage;
import com.selnorix.remote.FirebaseConstants;
import com.selnorix.ui.activities.PhotoViewerActivity;
import com.selnorix.ui.messenger.interfaces.NotifyItemDeleted;
import com.selnorix.ui.messenger.view.ProgressView;
import com.selnorix.ui.utils.Common;
import com.vanniktech.emoji.EmojiTextView;

public class ViewHolderImageMessageSender extends RecyclerView.ViewHolder implements
        View.OnClickListener, View.OnLongClickListener{
    public ImageView thumbnailView;
    public EmojiTextView imageDescView;
    public TextView timestampView;
    public ViewGroup imageHolderLayout;
    public ImageView imageFrameView;
    public TextView fileNameView;
    public ProgressView progressView;
    public ImageView downloadIconView;

    private ChatMessage chatMessage;
    private NotifyItemDeleted notifyItemDeleted;

    public ViewHolderImageMessageSender(View view, NotifyItemDeleted notifyItemDeleted) {
        super(view);
        this.notifyItemDeleted = notifyItemDeleted;

        thumbnailView = (ImageView) view.findViewById(R.id.thumbnail);
        imageDescView = (EmojiTextView) view.findViewById(R.id.message_body);
        timestampView = (TextView) view.findViewById(R.id.message_time);
        imageHolderLayout = (ViewGroup) view.findViewById(R.id.holder);
        imageFrameView = (ImageView) view.findViewById(R.id.frame);
        fileNameView = (TextView) view.findViewById(R.id.file_name);
        progressView = (ProgressView) view.findViewById(R.id.progress);
        downloadIconView = (ImageView) view.findViewById(R.id.iv_download);

        thumbnailView.setOnClickListener(this);
        // The long press is bound to the whole row, while clicks are bound only to the thumbnail.
        view.setOnLongClickListener(this);
    }
    @Override
    public void onClick(View view) {
        chatMessage = MessageChatAdapter.mChatList.get(getAdapterPosition());
        // Only the thumbnail id is handled; a click from any other view is ignored.
        switch (view.getId()) {
            case R.id.thumbnail:
                openFullImage(chatMessage);
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // The position is read once when the dialog opens; both actions later use this captured
        // index on the shared list.
        showAlertDialog(MessageChatAdapter.mChatList.get(getAdapterPosition()), getAdapterPosition(), view);

        return true;
    }

    public void showAlertDialog(final ChatMessage chat, final int clickedPos, final View view) {
        // Item index 0 is Recall and index 1 is Delete, matching the checks in the click handler
        // below.
        CharSequence[] items = {"Recall", "Delete"};
        AlertDialog.Builder builder = new AlertDialog.Builder(MessageChatAdapter.mContext);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) { // recall
                    // recall is only allowed within 30 minutes of sending
                    long ago = System.currentTimeMillis() - 30 * DateUtils.MINUTE_IN_MILLIS;

                    // The window is 30 × 60,000 = 1,800,000 ms. A message sent 10 minutes ago has
                    // a timestamp above the cutoff and is recalled, while one sent 40 minutes ago
                    // gets the toast. This holds only if the user timestamp is in epoch
                    // milliseconds.
                    if (chat.getTimeStampUser() > ago) {
                        recallMessage(chat, clickedPos, view);
                    } else {
                        Toast.makeText(MessageChatAdapter.mContext, "Time window expired", Toast.LENGTH_SHORT).show();
                    }
                } else if (item == 1) { // delete
                    deleteMessage(chat, clickedPos);
                }
            }
        });
        builder.show();
    }

    public void recallMessage(ChatMessage chat, final int clickedPos, View view) {
        // Recall overwrites the text in both the sender's and the recipient's copy under the chat
        // ref and flags both as recalled. The message nodes themselves stay.
        FirebaseConstants.getMessageChatDatabase(chat.getChatRef()).child(chat.getSender()).child(chat.getMessageKey())
                .child("message").setValue("Message recalled");
        FirebaseConstants.getMessageChatDatabase(chat.getChatRef()).child(chat.getRecipient()).child(chat.getMessageKey())
                .child("message").setValue("Message recalled");

        FirebaseConstants.getMessageChatDatabase(chat.getChatRef()).child(chat.getSender()).child(chat.getMessageKey())
                .child("isMessageRecalled").setValue("true");
        FirebaseConstants.getMessageChatDatabase(chat.getChatRef()).child(chat.getRecipient()).child(chat.getMessageKey())
                .child("isMessageRecalled").setValue("true");

        // The local row is removed right after the writes are issued, without waiting for them to
        // complete.
        MessageChatAdapter.mChatList.remove(clickedPos);
        notifyItemDeleted.itemDeleted(clickedPos);

        // After the removal the list size has dropped by one, so clickedPos == size means the
        // removed row was the last. With 5 rows, removing index 4 leaves size 4, which matches.
        if (clickedPos == MessageChatAdapter.mChatList.size() || clickedPos == MessageChatAdapter.mChatList.size() + 1) {
            String lastMessage = getPreviousMessage(chat, clickedPos);
            updateMetaTable(lastMessage, chat, clickedPos);
        }

        Toast.makeText(MessageChatAdapter.mContext, "Message recalled", Toast.LENGTH_SHORT).show();
    }

    public void deleteMessage(ChatMessage chat, final int clickedPos) {
        // Delete clears only the sender's copy of the message; the recipient's copy under the same
        // chat ref is not touched.
        FirebaseConstants.getMessageChatDatabase(chat.getChatRef()).child(chat.getSender()).child(chat.getMessageKey())
                .setValue(null);

        MessageChatAdapter.mChatList.remove(clickedPos);
        notifyItemDeleted.itemDeleted(clickedPos);

        if (clickedPos == MessageChatAdapter.mChatList.size() || clickedPos == MessageChatAdapter.mChatList.size() + 1) {
            String lastMessage = getPreviousMessage(chat, clickedPos);
            updateMetaTable(lastMessage, chat, clickedPos);
        }

        Toast.makeText(MessageChatAdapter.mContext, "Message deleted", Toast.LENGTH_SHORT).show();
    }

    /**
     * Walks back from the row above the removed one and skips date labels. It returns
     * "message,type,time" joined by commas, or a fixed sentinel that updateMetaTable compares by
     * exact text. For rows [label, A, label] and clickedPos 3, index 2 is skipped and A is
     * returned.
     */
    public String getPreviousMessage(ChatMessage chat, int clickedPos) {
        int index = clickedPos - 1;
        while (index >= 0 && MessageChatAdapter.mChatList.get(index).type == MessageChatAdapter.CHAT_DATE_LABEL) index--;

        if (index != -1) {
            return MessageChatAdapter.mChatList.get(index).getMessage() + "," + MessageChatAdapter.mChatList.get(index).getMessageType() + "," + MessageChatAdapter.mChatList.get(index).getTimeStampUser();
        } else {
            return "No previous message in list";
        }
    }

    private void updateMetaTable(String lastMessage, ChatMessage chat, int clickedPos) {
        try {
            // The sentinel means only date labels or nothing remain. Each remaining index is
            // reported as deleted from the end down, then the list is cleared and the whole meta
            // node is removed.
            if (lastMessage.equals("No previous message in list")) {
                for (int i = MessageChatAdapter.mChatList.size() - 1; i >= 0; i--) notifyItemDeleted.itemDeleted(i);
                MessageChatAdapter.mChatList.clear();
                FirebaseConstants.getMetaChatDatabase(chat.getChatRef()).removeValue();
            } else {
                // split from the end so commas inside the message text are kept
                int typeEnd = lastMessage.lastIndexOf(',');
                // For "a,b,1,5000", typeEnd is 5 and messageEnd is 3. This gives message "a,b",
                // type "1" and lastUpdate "5000".
                int messageEnd = lastMessage.lastIndexOf(',', typeEnd - 1);
                String message = lastMessage.substring(0, messageEnd);
                String messageType = lastMessage.substring(messageEnd + 1, typeEnd);
                String lastUpdate = lastMessage.substring(typeEnd + 1);

                FirebaseConstants.getMetaChatDatabase(chat.getChatRef()).child("messageType").setValue(messageType);
                FirebaseConstants.getMetaChatDatabase(chat.getChatRef()).child("lastMessage").setValue(message);
                // A non-numeric time makes parseLong throw after the type and message have already
                // been written. The exception is printed and swallowed, and the list changes made
                // earlier stay in place.
                FirebaseConstants.getMetaChatDatabase(chat.getChatRef()).child("lastUpdate").setValue(Long.parseLong(lastUpdate));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openFullImage(ChatMessage chatMessage) {
        Intent intent = new Intent(MessageChatAdapter.mContext, PhotoViewerActivity.class);
        intent.putExtra(PhotoViewerActivity.CHAT_MESSAGE, chatMessage);
        // Sent images are read from the sent-images directory rather than the directory used for
        // received images.
        intent.putExtra(PhotoViewerActivity.IMAGE_DIRECTORY, Common.getSentChatImagesPath());

        MessageChatAdapter.mContext.startActivity(intent);
    }
}
