/*
 * Drives one row of a received audio message in the chat list. Each holder creates its own
 * SelnorixChatPresenter and registers itself as that presenter's playing, progress and downloading
 * listener, so presenter callbacks update this row's play icon, seek bar, remaining-time text and
 * circular progress. Tapping play looks up the message at the holder's adapter position in the
 * static MessageChatAdapter.mChatList and, with write-storage permission, hands it to the
 * presenter's downloadAudioFile. Releasing the seek bar seeks the presenter's player. Text and
 * progress updates are posted through MessageChatAdapter.mContext, which must be an Activity.
 */
package com.selnorix.ui.messenger.holders;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selnorix.R;
import com.selnorix.adapter.MessageChatAdapter;
import com.selnorix.data.model.ChatMessage;
import com.selnorix.ui.messenger.presenter.SelnorixChatPresenter;
import com.selnorix.ui.messenger.view.CircleProgress;
import com.selnorix.ui.messenger.view.ProgressView;
import com.selnorix.ui.utils.Common;

import java.io.File;

public class ViewHolderAudioMessageRecipient extends RecyclerView.ViewHolder implements
    View.OnLongClickListener, View.OnClickListener,
    View.OnTouchListener, SelnorixChatPresenter.PlayingAudioListener,
    SeekBar.OnSeekBarChangeListener, SelnorixChatPresenter.DownloadingListener,
    SelnorixChatPresenter.ProgressListener {

  private static final int REQUEST_WRITE_STORAGE = 112;
  public AppCompatSeekBar seekBar;
  public ImageView play_audio_iv;
  public TextView audio_duration_tv;
  public TextView message_time_tv;
  public ImageView pause_audio_iv;
  public ProgressView progressView;
  /**
   * One presenter per holder, so playback and download state reported here belong to this row's
   * presenter only.
   */
  public SelnorixChatPresenter chatPresenter;
  /**
   * Rebuilt from the message key in several callbacks as the chat audio path, a slash, the key and
   * ".m4a"; a key "abc" gives <chatAudioPath>/abc.m4a.
   */
  public File audioFile;
  public ChatMessage message;
  public TextView audio_size;

  public ViewHolderAudioMessageRecipient(View itemView) {
    super(itemView);
    play_audio_iv = (ImageView) itemView.findViewById(R.id.play_audio);
    pause_audio_iv = (ImageView) itemView.findViewById(R.id.pause_audio);
    audio_duration_tv = (TextView) itemView.findViewById(R.id.duration);
    // Cast to CircleProgress, so the layout must place a CircleProgress at this id or the
    // constructor throws ClassCastException.
    progressView = (CircleProgress) itemView.findViewById(R.id.progress);
    message_time_tv = (TextView) itemView.findViewById(R.id.textView_datetime);
    audio_size = (TextView) itemView.findViewById(R.id.image_size);
    seekBar = (AppCompatSeekBar) itemView.findViewById(R.id.seek_bar);

    this.chatPresenter = new SelnorixChatPresenter();

    this.chatPresenter.setPlayingAudioListener(this);
    this.chatPresenter.setProgressListener(this);
    this.chatPresenter.setDownloadingListener(this);

    play_audio_iv.setOnClickListener(this);
    pause_audio_iv.setOnClickListener(this);
    seekBar.setOnTouchListener(this);
    seekBar.setOnSeekBarChangeListener(this);
    itemView.setOnLongClickListener(this);
  }

  /**
   * Returning false leaves the long press unconsumed.
   */
  @Override public boolean onLongClick(View view) {

    return false;
  }

  @Override public void onClick(View view) {
    // Only the play button's id is handled in this switch.
    switch (view.getId()) {
      case R.id.play_audio:
        // The adapter position indexes the shared static list, so the holder must be bound to a
        // row when tapped.
        this.message = MessageChatAdapter.mChatList.get(getAdapterPosition());
        if (ContextCompat.checkSelfPermission(MessageChatAdapter.mContext,
            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
          // The icon follows the presenter's state at tap time: pause icon if already playing,
          // play icon otherwise, before the download call.
          play_audio_iv.setImageResource(this.chatPresenter.isPlayingAudio() ? R.drawable.ic_pause_circle_outline_black_24dp : R.drawable.ic_play_circle_outline_black_24dp);
          this.chatPresenter.downloadAudioFile(this.message);
        } else {
          // Without permission nothing is downloaded; the request goes to the static listener if
          // one is set, otherwise the tap has no effect.
          if (SelnorixChatPresenter.checkPermissionsListener != null) {
            SelnorixChatPresenter.checkPermissionsListener.onRequestWritePermission();
          }
        }
        break;
    }
  }

  @Override public boolean onTouch(View view, MotionEvent motionEvent) {
    return false;
  }

  @Override public void onPlayingAudio(ChatMessage message, int currentPosition) {

    // Updates are ignored while the shared chat list is empty.
    if (MessageChatAdapter.mChatList.size() > 0) {
      this.message = message;
      this.audioFile = new File(Common.getChatAudioPath() + "/" + this.message.getMessageKey() + ".m4a");

      if (message.getMessageKey().equals(this.message.getMessageKey())) {
        seekBar.setProgress(currentPosition);
        // Remaining time is total minus position; a 65000 ms clip at 20000 ms leaves 45000, shown
        // as 00:45.
        long duration =
            this.chatPresenter.getAudioDuration(this.message, this.audioFile) - currentPosition;
        setTimeRemaining(duration);
      }
    }
  }

  @Override public void onPauseAudio(ChatMessage message) {
    // Only a pause for the message this holder last stored resets its icon; pauses reported for
    // other messages leave it alone.
    if (message.equals(this.message)) {
      play_audio_iv.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
    }
  }

  @Override public void onStopAudio(ChatMessage message) {

    this.message = message;
    this.audioFile = new File(Common.getChatAudioPath() + "/" + this.message.getMessageKey() + ".m4a");

    if (message.equals(this.message)) {
      play_audio_iv.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
      // A stopped clip rewinds the bar to 0 and shows the full duration as remaining.
      seekBar.setProgress(0);
      long duration = this.chatPresenter.getAudioDuration(this.message, this.audioFile);
      setTimeRemaining(duration);
    }
  }

  @Override public void onShowUpdates(ChatMessage message) {
    this.message = message;
    this.audioFile = new File(Common.getChatAudioPath() + "/" + this.message.getMessageKey() + ".m4a");
    // The bar's maximum is the clip duration, so its progress uses the same units as
    // getCurrentAudioPosition and can be passed straight to seekTo.
    seekBar.setMax(this.chatPresenter.getAudioDuration(this.message, this.audioFile));
    seekBar.setProgress(this.chatPresenter.isPlayingAudio() ? this.chatPresenter.getCurrentAudioPosition(this.message, this.audioFile) : 0);
    // When not playing, the full duration is shown instead of the remainder.
    long duration = this.chatPresenter.isPlayingAudio() ? (this.chatPresenter.getAudioDuration(this.message, this.audioFile) - this.chatPresenter.getCurrentAudioPosition(this.message, this.audioFile)) : this.chatPresenter.getAudioDuration(this.message, this.audioFile);
    setTimeRemaining(duration);
  }

  /**
   * Posted to the UI thread so presenter callbacks from other threads can update the text;
   * mContext must be an Activity or the cast throws.
   */
  private void setTimeRemaining(final long duration) {
    ((Activity) MessageChatAdapter.mContext).runOnUiThread(new Runnable() {
      @Override public void run() {
        // Milliseconds become seconds before formatting: 45000 / 1000 = 45, which
        // formatElapsedTime renders as 00:45.
        audio_duration_tv.setText(DateUtils.formatElapsedTime(duration / 1000));
      }
    });
  }

  @Override public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

  }

  @Override public void onStartTrackingTouch(SeekBar seekBar) {

  }

  /**
   * Seeking happens only when the drag ends, and only if the presenter currently has a player.
   */
  @Override public void onStopTrackingTouch(SeekBar seekBar) {
    if (this.chatPresenter.getPlayer() != null) {
      this.chatPresenter.getPlayer().seekTo(seekBar.getProgress());
    }
  }

  @Override public void onDownloading(ChatMessage chatMessage, boolean downloading) {
    // Null-checked because the progress view may be absent.
    if (progressView != null) {
      progressView.setVisibility(downloading ? View.VISIBLE : View.GONE);
    }
  }

  @Override public void onShowProgressOrNot() {

    if (progressView != null) {
      // Visibility mirrors the presenter's current downloading flag rather than a value passed in.
      progressView.setVisibility(this.chatPresenter.isDownloading() ? View.VISIBLE : View.GONE);
    }
  }

  @Override public void startingDownload() {
    Log.e("TAG","Started downloading");
    // The play button is hidden while downloading and the progress circle takes its place.
    play_audio_iv.setVisibility(View.GONE);
    progressView.setVisibility(View.VISIBLE);
  }

  @Override public void onFileReady(ChatMessage chatMessage) {
    Log.e("TAG","Started playing audio");
    progressView.setVisibility(View.GONE);
    play_audio_iv.setVisibility(View.VISIBLE);
    // Once the file is ready, the play button returns showing the pause icon.
    play_audio_iv.setImageResource(R.drawable.ic_pause_circle_outline_black_24dp);
  }

  @Override public void fileAlreadyExists(File file) {

  }

  /**
   * Each progress report hides the play button and posts the percentage to the progress view on
   * the UI thread.
   */
  @Override public void onProgress(ChatMessage chatMessage, final int percentage) {
    play_audio_iv.setVisibility(View.GONE);

    if (progressView != null) {
      ((Activity) MessageChatAdapter.mContext).runOnUiThread(new Runnable() {
        @Override public void run() {
          progressView.setProgress(percentage);
        }
      });
    }
  }
}
