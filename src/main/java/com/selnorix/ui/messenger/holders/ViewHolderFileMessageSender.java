/*
 * Shows a PDF message the user sent. A tap opens the local copy kept under the sent-documents
 * folder by message key. A long press offers recall or delete. Both update Firebase, remove the
 * row from the shared static mChatList and tell the adapter through NotifyItemDeleted. When the
 * removed row was last, the chat's meta node is rewritten from the nearest earlier real message,
 * or removed if none is left. The recall, delete and meta logic follows the same steps as the
 * sent-audio holder.
 */
package com.selnorix.ui.messenger.holders;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnorix.R;
import com.selnorix.data.model.ChatMessage;
import com.selnorix.remote.FirebaseConstants;
import com.selnorix.ui.messenger.interfaces.NotifyItemDeleted;
import com.selnorix.ui.messenger.view.ProgressView;
import com.selnorix.ui.utils.Common;

import java.io.File;

import static com.selnorix.adapter.MessageChatAdapter.CHAT_DATE_LABEL;
import static com.selnorix.adapter.MessageChatAdapter.mChatList;
import static com.selnorix.adapter.MessageChatAdapter.mContext;

public class ViewHolderFileMessageSender extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Receives each removed row index so the adapter can refresh; set in the constructor.
     */
    private NotifyItemDeleted notifyItemDeleted;

    public TextView fileNameView;
    public TextView fileTypeView;
    public ProgressView progressView;
    public TextView message_time_tv;

    public ImageView downloadIconView;
    private ChatMessage chatMessage;


    public ViewHolderFileMessageSender(View view, NotifyItemDeleted notifyItemDeleted) {
        super(view);

        this.notifyItemDeleted = notifyItemDeleted;

        fileNameView = (TextView) view.findViewById(R.id.file_name);
        fileTypeView = (TextView) view.findViewById(R.id.file_type);
        progressView = (ProgressView) view.findViewById(R.id.progress);
        message_time_tv = (TextView) view.findViewById(R.id.textView_datetime);
        downloadIconView = (ImageView) view.findViewById(R.id.iv_download);

        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // The message is re-read from the shared list at the current position on every tap.
        chatMessage = mChatList.get(getAdapterPosition());

        // The sent copy lives under the sent-documents folder as the message key plus .pdf.
        File file = new File(Common.getSentChatDocumentsPath() + "/" + chatMessage.getMessageKey() + ".pdf");

        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/pdf");
            // NO_HISTORY keeps the viewer out of the back stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

            try {
                mContext.startActivity(intent);
            } catch (Exception e) {
                // Reached when no app handles the PDF intent, so a toast replaces the crash.
                e.printStackTrace();
                Toast.makeText(mContext, "No PDF file viewer found", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mContext, "File may have been deleted from your storage", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public boolean onLongClick(View view) {
        // Returning true consumes the long press, so no click follows it.
        showAlertDialog(mChatList.get(getAdapterPosition()), getAdapterPosition(), view);
        return true;
    }


    public void showAlertDialog(final ChatMessage message, final int clickedPos, final View view) {

        final CharSequence[] items = {"Recall", "Delete"};
        AlertDialog.Builder build = new AlertDialog.Builder(mContext);
        build.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    long timeWindow = 30 * DateUtils.MINUTE_IN_MILLIS; // 30mins
                    // Recall is allowed only while the user timestamp is newer than now minus 30
                    // minutes; one sent 20 minutes ago passes, one sent an hour ago does not.
                    long timeDifference = System.currentTimeMillis() - timeWindow;

                    if (message.getTimeStampUser() > timeDifference)
                        recallMessage(message, clickedPos, view);
                    else Toast.makeText(mContext, "Time window expired", Toast.LENGTH_SHORT).show();
                } else if (item == 1) {
                    deleteMessage(message, clickedPos);
                }
            }
        });

        build.show();
    }


    public void recallMessage(ChatMessage message, int clickedPos, View view) {

        // Replace the message text and mark it as recalled for both sender and recipient

        FirebaseConstants.getMessageChatDatabase(message.getChatRef())
                .child(message.getSender())
                .child(message.getMessageKey())
                .child("message").setValue("Message recalled");

        FirebaseConstants.getMessageChatDatabase(message.getChatRef())
                .child(message.getRecipient())
                .child(message.getMessageKey())
                .child("message").setValue("Message recalled");

        // The recall flag is stored as the string "true" in both copies.
        FirebaseConstants.getMessageChatDatabase(message.getChatRef())
                .child(message.getSender())
                .child(message.getMessageKey())
                .child("isMessageRecalled").setValue("true");

        FirebaseConstants.getMessageChatDatabase(message.getChatRef())
                .child(message.getRecipient())
                .child(message.getMessageKey())
                .child("isMessageRecalled").setValue("true");

        // The local removal does not wait for the Firebase writes to finish.
        mChatList.remove(clickedPos);

        notifyItemDeleted.itemDeleted(clickedPos);

        // clickedPos equal to the new size means the last row was removed, so the summary falls
        // back.
        if (clickedPos == mChatList.size() || clickedPos == mChatList.size() + 1) {
            String prevMsg = getPreviousMessage(message, clickedPos);
            updateMetaTable(prevMsg, message, clickedPos);
        }

        Toast.makeText(mContext, "Message recalled", Toast.LENGTH_SHORT).show();
    }

    public void deleteMessage(ChatMessage message, int clickedPos) {

        // Delete the sender node only

        FirebaseConstants.getMessageChatDatabase(message.getChatRef())
                .child(message.getSender())
                .child(message.getMessageKey()).setValue(null);

        mChatList.remove(clickedPos);

        notifyItemDeleted.itemDeleted(clickedPos);

        if (clickedPos == mChatList.size() || clickedPos == mChatList.size() + 1) {
            String prevMsg = getPreviousMessage(message, clickedPos);
            updateMetaTable(prevMsg, message, clickedPos);
        }

        Toast.makeText(mContext, "Message deleted", Toast.LENGTH_SHORT).show();
    }


    /**
     * Steps back past date labels. With [label, A, label, B], removing B at 3 checks 2, then stops
     * at A.
     */
    public String getPreviousMessage(ChatMessage message, int clickedPos) {
        int prevPost = clickedPos - 1;
        while (prevPost >= 0 && mChatList.get(prevPost).type == CHAT_DATE_LABEL) prevPost--;
        // Joins text, type and timestamp with commas for updateMetaTable to split; the message
        // parameter is unused.
        return prevPost != -1 ? mChatList.get(prevPost).getMessage() + "," + mChatList.get(prevPost).getMessageType() + "," + mChatList.get(prevPost).getTimeStampUser() : "No previous message in list";
    }

    private void updateMetaTable(String prevMsg, ChatMessage message, int clickedPos) {

        try {
            if (prevMsg.equals("No previous message in list")) {
                // Only date labels are left, so each row is reported removed from the end down
                // before clearing.
                for (int i = mChatList.size() - 1; i >= 0; i--) notifyItemDeleted.itemDeleted(i);
                mChatList.clear();
                FirebaseConstants.getMetaChatDatabase(message.getChatRef()).removeValue();
            } else {
                // split from the end so commas inside the message text are kept
                int typeEnd = prevMsg.lastIndexOf(',');
                // Parsing from the end keeps commas in the text: "a,b,pdf,99" gives "a,b", "pdf"
                // and 99.
                int messageEnd = prevMsg.lastIndexOf(',', typeEnd - 1);
                String oldMessage = prevMsg.substring(0, messageEnd);
                String oldMessageType = prevMsg.substring(messageEnd + 1, typeEnd);
                String oldUpdate = prevMsg.substring(typeEnd + 1);
                FirebaseConstants.getMetaChatDatabase(message.getChatRef()).child("messageType").setValue(oldMessageType);
                FirebaseConstants.getMetaChatDatabase(message.getChatRef()).child("lastMessage").setValue(oldMessage);
                // A timestamp that is not numeric throws after the type and text have been
                // written; the exception is only printed.
                FirebaseConstants.getMetaChatDatabase(message.getChatRef()).child("lastUpdate").setValue(Long.parseLong(oldUpdate));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
