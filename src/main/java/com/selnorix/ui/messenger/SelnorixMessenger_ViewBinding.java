/*
 * Binds views from the messenger layout into fields of the target screen and connects click and
 * long-click handlers to its methods. The constructor looks up each view by id through
 * ButterKnife's Utils, assigns the typed view to the target and keeps its own reference to every
 * view that gets a listener. unbind is meant to run once after the constructor: it nulls the
 * target's view fields, detaches every listener and clears the target, and a second call throws
 * IllegalStateException.
 */
package com.selnorix.ui.messenger;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selnorix.R;
import com.vanniktech.emoji.EmojiEditText;

public class SelnorixMessenger_ViewBinding<T extends SelnorixMessenger> implements Unbinder {
  /**
   * Held from construction until unbind; a null value is how unbind detects that the bindings were
   * already cleared.
   */
  protected T target;

  /**
   * These view references exist only so unbind can remove the listeners set on them, including
   * views the target has no field for.
   */
  private View voiceButtonView;

  private View sendButtonView;

  private View addFileButtonView;

  private View addGalleryButtonView;

  private View txtViewAvatarView;

  private View userPpView;

  private View attachCameraView;

  @UiThread
  public SelnorixMessenger_ViewBinding(final T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from source or the view is not of the
    // given class; the description string names the field in that error.
    target.mChatRecyclerView = Utils.findRequiredViewAsType(source, R.id.messages_recycler_view, "field 'mChatRecyclerView'", RecyclerView.class);
    target.mUserMessageChatText = Utils.findRequiredViewAsType(source, R.id.message_edit, "field 'mUserMessageChatText'", EmojiEditText.class);
    target.pbLoadingChats = Utils.findRequiredViewAsType(source, R.id.loading_chats, "field 'pbLoadingChats'", ProgressBar.class);
    target.selectedAttachedLayout = Utils.findRequiredViewAsType(source, R.id.selected_attached_layout, "field 'selectedAttachedLayout'", LinearLayout.class);
    target.selectedAttachedImageView = Utils.findRequiredViewAsType(source, R.id.selected_attached_image_view, "field 'selectedAttachedImageView'", ImageView.class);
    target.imageViewSmiley = Utils.findRequiredViewAsType(source, R.id.image_view_smiley, "field 'imageViewSmiley'", ImageView.class);
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'rootLayout'", LinearLayout.class);
    View view;
    // One lookup feeds the field, the click handler and the long-click handler, so a single view
    // carries both listeners.
    view = Utils.findRequiredView(source, R.id.voice_button, "field 'voiceButton', method 'startVoiceRecord', and method 'startVoiceRecord1'");
    target.voiceButton = Utils.castView(view, R.id.voice_button, "field 'voiceButton'", ImageView.class);
    voiceButtonView = view;
    // ButterKnife's DebouncingOnClickListener drops clicks that arrive in quick succession, so
    // rapid taps trigger the target method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startVoiceRecord();
      }
    });
    // The target's boolean is returned as is; by Android's rules, returning true consumes the long
    // press so no click follows it.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.startVoiceRecord1();
      }
    });
    view = Utils.findRequiredView(source, R.id.submit_button, "field 'sendMessageButton' and method 'btnSendMsgListener'");
    target.sendMessageButton = Utils.castView(view, R.id.submit_button, "field 'sendMessageButton'", ImageView.class);
    sendButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed through because this target method takes a View argument,
        // unlike the voice and attachment handlers.
        target.btnSendMsgListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.add_file, "field 'addFileBtn' and method 'btnAddFile'");
    target.addFileBtn = Utils.castView(view, R.id.add_file, "field 'addFileBtn'", ImageButton.class);
    addFileButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnAddFile();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_gallery, "field 'addImageGallery' and method 'btnAddImageGallery'");
    target.addImageGallery = Utils.castView(view, R.id.add_gallery, "field 'addImageGallery'", ImageButton.class);
    addGalleryButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnAddImageGallery();
      }
    });
    target.sendMainLayout = Utils.findRequiredViewAsType(source, R.id.send_main_layout, "field 'sendMainLayout'", LinearLayout.class);
    // The avatar, profile picture and camera views have no target field; only the listener is
    // wired, so only the local reference is kept.
    view = Utils.findRequiredView(source, R.id.txtViewAvatar, "method 'tvAvatarClicked'");
    txtViewAvatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tvAvatarClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_pp, "method 'riUserppClicked'");
    userPpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.riUserppClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.image_view_attach_camera, "method 'attachImageFromCamera'");
    attachCameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.attachImageFromCamera(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, since the target reference is cleared at the end of the
    // first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mChatRecyclerView = null;
    target.mUserMessageChatText = null;
    target.pbLoadingChats = null;
    target.selectedAttachedLayout = null;
    target.selectedAttachedImageView = null;
    target.imageViewSmiley = null;
    target.rootLayout = null;
    target.voiceButton = null;
    target.sendMessageButton = null;
    target.addFileBtn = null;
    target.addImageGallery = null;
    target.sendMainLayout = null;

    // Removing the listeners matters because each anonymous listener captures the target, so views
    // that outlive the screen would otherwise keep it reachable.
    voiceButtonView.setOnClickListener(null);
    voiceButtonView.setOnLongClickListener(null);
    voiceButtonView = null;
    sendButtonView.setOnClickListener(null);
    sendButtonView = null;
    addFileButtonView.setOnClickListener(null);
    addFileButtonView = null;
    addGalleryButtonView.setOnClickListener(null);
    addGalleryButtonView = null;
    txtViewAvatarView.setOnClickListener(null);
    txtViewAvatarView = null;
    userPpView.setOnClickListener(null);
    userPpView = null;
    attachCameraView.setOnClickListener(null);
    attachCameraView = null;

    // Cleared last so that any later unbind call fails at the guard instead of touching nulled
    // view references.
    this.target = null;
  }
}
