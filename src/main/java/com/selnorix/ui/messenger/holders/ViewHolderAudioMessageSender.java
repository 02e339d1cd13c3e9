/*
 * Shows one sent voice message in the chat list and drives its playback through a
 * SelnorixChatPresenter that each holder creates for itself. The current message is always re-read
 * from the shared static mChatList at the adapter position, and its audio file is found by message
 * key plus ".m4a" under the sent-audio folder. The presenter reports play, pause, stop and refresh
 * events back through the listener methods, which update the icon, the seek bar and the
 * remaining-time text. A long press offers recall, allowed within 30 minutes, or delete. Either
 * one removes the row locally and, when it was the last row, rewrites the chat's meta summary from
 * the previous real message.
 */
package com.selnorix.ui.messenger.holders;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selnorix.R;
import com.selnorix.data.model.ChatMessage;
import com.selnorix.remote.FirebaseConstants;
import com.selnorix.ui.messenger.interfaces.NotifyItemDeleted;
import com.selnorix.ui.messenger.presenter.SelnorixChatPresenter;
import com.selnorix.ui.utils.Common;

import java.io.File;

import static com.selnorix.adapter.MessageChatAdapter.CHAT_DATE_LABEL;
import static com.selnorix.adapter.MessageChatAdapter.mChatList;
import static com.selnorix.adapter.MessageChatAdapter.mContext;

public class ViewHolderAudioMessageSender extends RecyclerView.ViewHolder
        implements View.OnLongClickListener,
        View.OnClickListener,
        View.OnTouchListener,
        SelnorixChatPresenter.PlayingAudioListener,
        SeekBar.OnSeekBarChangeListener {
    /**
     * Told the index of each row removed from mChatList, so the adapter can refresh; set once in
     * the constructor.
     */
    private NotifyItemDeleted notifyItemDeleted;
    public ImageView play_audio_iv, pause_audio_iv;
    public TextView audio_duration_tv, message_time_tv;
    public AppCompatSeekBar seekBar;

    /**
     * Reassigned on each click and presenter callback from the current adapter position;
     * onPauseAudio and onStopAudio compare incoming messages against it.
     */
    public ChatMessage message;
    public File audioFile;

    /**
     * One presenter per holder; the constructor registers this holder as its playing listener.
     */
    public SelnorixChatPresenter chatPresenter;
    public ViewHolderAudioMessageSender(View view, NotifyItemDeleted notifyItemDeleted) {
        super(view);

        this.notifyItemDeleted = notifyItemDeleted;

        // initialize the layout widgets

        play_audio_iv = (ImageView) view.findViewById(R.id.play_audio);
        pause_audio_iv = (ImageView) view.findViewById(R.id.pause_audio);
        audio_duration_tv = (TextView) view.findViewById(R.id.duration);
        message_time_tv = (TextView) view.findViewById(R.id.textView_datetime);
        seekBar = (AppCompatSeekBar) view.findViewById(R.id.seek_bar);

        // initialize the presenter and the listeners

        chatPresenter = new SelnorixChatPresenter();

        // Starts with the pause icon if the presenter already reports playback, otherwise with the
        // play icon.
        play_audio_iv.setImageResource(chatPresenter.isPlayingAudio() ?
                R.drawable.ic_pause_circle_outline_black_24dp : R.drawable.ic_play_circle_outline_black_24dp);
        chatPresenter.setPlayingAudioListener(this);
        play_audio_iv.setOnClickListener(this);
        pause_audio_iv.setOnClickListener(this);
        // onTouch returns false, so the seek bar still handles drags itself.
        seekBar.setOnTouchListener(this);
        seekBar.setOnSeekBarChangeListener(this);

        view.setOnLongClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.play_audio:

                // The file name is the message key plus .m4a, so a file removed from storage leads
                // to the toast instead of playback.
                message = mChatList.get(getAdapterPosition());
                audioFile = new File(Common.getSentChatAudioPath() + "/" + message.getMessageKey() + ".m4a");
                if (audioFile.exists()) {
                    play_audio_iv.setImageResource(R.drawable.ic_pause_circle_outline_black_24dp);
                    chatPresenter.playAudio(message, audioFile);
                } else {

                    Toast.makeText(mContext, "Media not present, may have been deleted", Toast.LENGTH_SHORT).show();
                }
                break;

            // Any other id, the pause icon included, does nothing here.
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning true consumes the long press, so no click follows it.
        showAlertDialog(mChatList.get(getAdapterPosition()), getAdapterPosition(), view);
        return true;
    }


    public void showAlertDialog(final ChatMessage message, final int clickedPos, final View view) {

        // The index handed to the dialog callback follows this order: 0 is Recall, 1 is Delete.
        final CharSequence[] items = {"Recall", "Delete"};
        AlertDialog.Builder build = new AlertDialog.Builder(mContext);
        build.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    long timeWindow = 30 * DateUtils.MINUTE_IN_MILLIS; // 30mins
                    // Recall needs a user timestamp newer than now minus 30 minutes; a message
                    // sent 10 minutes ago passes, while one sent 45 minutes ago shows the expiry
                    // toast.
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

        // isMessageRecalled is written below as the string "true", not a boolean, so readers must
        // compare it as text.
        FirebaseConstants.getMessageChatDatabase(message.getChatRef())
                .child(message.getRecipient())
                .child(message.getMessageKey())
                .child("message").setValue("Message recalled");

        FirebaseConstants.getMessageChatDatabase(message.getChatRef())
                .child(message.getSender())
                .child(message.getMessageKey())
                .child("isMessageRecalled").setValue("true");

        FirebaseConstants.getMessageChatDatabase(message.getChatRef())
                .child(message.getRecipient())
                .child(message.getMessageKey())
                .child("isMessageRecalled").setValue("true");

        // The row is removed locally right after the writes are queued, without waiting for them
        // to complete.
        mChatList.remove(clickedPos);

        notifyItemDeleted.itemDeleted(clickedPos);

        // After removal, clickedPos equal to the new size means the removed row was the last one,
        // so the meta summary has to fall back to an earlier message.
        if (clickedPos == mChatList.size() || clickedPos == mChatList.size() + 1) {
            String prevMsg = getPreviousMessage(message, clickedPos);
            updateMetaTable(prevMsg, message, clickedPos);
        }

        Toast.makeText(mContext, "Message recalled", Toast.LENGTH_SHORT).show();
    }

    /**
     * Writing null removes the node, while the recipient's copy under its own id stays in place.
     */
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
     * Walks back from the row before clickedPos and skips date labels. With [label, A, label] left
     * after removing index 3, it checks 2 (a label), then 1, and returns A.
     */
    public String getPreviousMessage(ChatMessage message, int clickedPos) {
        int prevPost = clickedPos - 1;
        while (prevPost >= 0 && mChatList.get(prevPost).type == CHAT_DATE_LABEL) prevPost--;
        // Packs text, type and timestamp into one comma-joined string that updateMetaTable splits
        // again; the message parameter is not read.
        return prevPost != -1 ? mChatList.get(prevPost).getMessage() + "," + mChatList.get(prevPost).getMessageType() + "," + mChatList.get(prevPost).getTimeStampUser() : "No previous message in list";
    }

    private void updateMetaTable(String prevMsg, ChatMessage message, int clickedPos) {

        try {
            if (prevMsg.equals("No previous message in list")) {
                // No real message remains, so every row left is a date label; each index is
                // reported from the end down before the list is cleared.
                for (int i = mChatList.size() - 1; i >= 0; i--) notifyItemDeleted.itemDeleted(i);
                mChatList.clear();
                // Removes the chat's whole meta node, so no last-message summary remains.
                FirebaseConstants.getMetaChatDatabase(message.getChatRef()).removeValue();
            } else {
                // split from the end so commas inside the message text are kept
                int typeEnd = prevMsg.lastIndexOf(',');
                // Splitting from the end keeps commas in the text: "hi, there,text,1234" gives the
                // text "hi, there", the type "text" and the update "1234".
                int messageEnd = prevMsg.lastIndexOf(',', typeEnd - 1);
                String oldMessage = prevMsg.substring(0, messageEnd);
                String oldMessageType = prevMsg.substring(messageEnd + 1, typeEnd);
                String oldUpdate = prevMsg.substring(typeEnd + 1);
                FirebaseConstants.getMetaChatDatabase(message.getChatRef()).child("messageType").setValue(oldMessageType);
                FirebaseConstants.getMetaChatDatabase(message.getChatRef()).child("lastMessage").setValue(oldMessage);
                // A tail that is not numeric throws here after the type and text have already been
                // written; every exception is printed and swallowed.
                FirebaseConstants.getMetaChatDatabase(message.getChatRef()).child("lastUpdate").setValue(Long.parseLong(oldUpdate));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }


    @Override
    public void onPlayingAudio(ChatMessage message, int position) {

        // Skips the lookup while the list is empty. The key check below drops updates meant for
        // another message, since the holder shows whatever sits at its position.
        if (mChatList.size() > 0) {
            this.message = mChatList.get(getAdapterPosition());

            audioFile = new File(Common.getSentChatAudioPath() + "/" + this.message.getMessageKey() + ".m4a");

            // Make sure this indeed the ith list messages that was playing
            if (message.getMessageKey().equals(this.message.getMessageKey())) {
                // The remaining time is duration minus position; 60000 - 15000 leaves 45000 ms,
                // shown as 00:45.
                seekBar.setProgress(position);
                setTimeRemaining(chatPresenter.getAudioDuration(this.message, audioFile) - position);
            }
        }
    }

    @Override
    public void onPauseAudio(ChatMessage message) {
        // Compared with the message stored by the last click or callback.
        if (message.equals(this.message)) {
            play_audio_iv.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
        }
    }

    @Override
    public void onStopAudio(ChatMessage message) {
        this.message = mChatList.get(getAdapterPosition());

        audioFile = new File(Common.getSentChatAudioPath() + "/" + this.message.getMessageKey() + ".m4a");

        if (message.equals(this.message)) {
            play_audio_iv.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
            // On stop, the holder rewinds the bar to 0 and shows the full duration.
            seekBar.setProgress(0);
            setTimeRemaining(chatPresenter.getAudioDuration(this.message, audioFile));
        }
    }

    @Override
    public void onShowUpdates(ChatMessage message) {
        this.message = mChatList.get(getAdapterPosition());

        audioFile = new File(Common.getSentChatAudioPath() + "/" + this.message.getMessageKey() + ".m4a");

        // The bar's max is the duration, so its progress and seekTo positions share that unit. A
        // stopped player shows position 0 and the full length.
        seekBar.setMax(chatPresenter.getAudioDuration(this.message, audioFile));
        seekBar.setProgress(chatPresenter.isPlayingAudio() ? chatPresenter.getCurrentAudioPosition(this.message, audioFile) : 0);

        setTimeRemaining(chatPresenter.isPlayingAudio() ? chatPresenter.getAudioDuration(this.message, audioFile) - chatPresenter.getCurrentAudioPosition(this.message, audioFile) : chatPresenter.getAudioDuration(this.message, audioFile));
    }

    /**
     * Posts to the UI thread so playback callbacks can call it from any thread, which needs
     * mContext to be an Activity. formatElapsedTime takes seconds, so 75000 ms becomes 75, shown
     * as 01:15.
     */
    private void setTimeRemaining(final long duration) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                audio_duration_tv.setText(DateUtils.formatElapsedTime(duration / 1000));
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks once, when the drag ends, and only if the presenter holds a player.
        if (chatPresenter.getPlayer() != null) {
            chatPresenter.getPlayer().seekTo(seekBar.getProgress());
        }
    }
}
