/*
 * Wires SelnorixProfileActivity's view fields to the views found under a given root and routes taps
 * on five of those views to the activity's click handlers. The constructor looks up each required
 * view by id, casts it and stores it on the target. For each clickable view it also keeps the view
 * in a private field and attaches a debounced listener. unbind reverses all of this. It may run
 * only once, since a second call finds target already null and throws.
 */
package com.selnorix.ui.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selnorix.R;
import com.vanniktech.emoji.EmojiTextView;

import de.hdodenhof.circleimageview.CircleImageView;

public class SelnorixProfileActivity_ViewBinding<T extends SelnorixProfileActivity> implements Unbinder {
  /**
   * The activity that receives the views. unbind clears it to null, and that null is how a
   * repeated unbind is detected.
   */
  protected T target;

  /**
   * Keeps the clickable view itself so that unbind can still reach it to detach its listener after
   * the target's field has been cleared; the four fields below play the same role for their views.
   */
  private View view2131296425;

  private View view2131296426;

  private View view2131296429;

  private View view2131296528;

  private View view2131296597;

  @UiThread
  public SelnorixProfileActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws an exception naming the quoted field when the id is missing
    // under source or the view has another type, so a layout mismatch fails here rather than as a
    // later null.
    target.phone_number = Utils.findRequiredViewAsType(source, R.id.tvPhoneNumber, "field 'phone_number'", TextView.class);
    target.phone_number_type = Utils.findRequiredViewAsType(source, R.id.tvPhoneNumberType, "field 'phone_number_type'", TextView.class);
    target.selnorix_phone_number = Utils.findRequiredViewAsType(source, R.id.tvSelnorixPhoneNumber, "field 'selnorix_phone_number'", TextView.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.username_title, "field 'username'", TextView.class);
    target.selnorix_phone_number_type = Utils.findRequiredViewAsType(source, R.id.tvSelnorixPhoneNumberType, "field 'selnorix_phone_number_type'", TextView.class);
    target.mainTextViewTitle = Utils.findRequiredViewAsType(source, R.id.main_textview_title, "field 'mainTextViewTitle'", TextView.class);
    // Views that both fill a field and get a click handler are found first and cast separately, so
    // the same local view can be stored, remembered in a private field and given a listener.
    view = Utils.findRequiredView(source, R.id.edit_cover_pic_layout, "field 'editCoverPicLayout' and method 'coverPicLayoutClicked'");
    target.editCoverPicLayout = Utils.castView(view, R.id.edit_cover_pic_layout, "field 'editCoverPicLayout'", ViewGroup.class);
    view2131296425 = view;
    // The debouncing listener forwards a tap to doClick, which hands the tapped view to the
    // activity's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.coverPicLayoutClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_profile_pic_layout, "field 'editProfilePicLayout' and method 'profilePicLayoutClicked'");
    target.editProfilePicLayout = Utils.castView(view, R.id.edit_profile_pic_layout, "field 'editProfilePicLayout'", ViewGroup.class);
    view2131296426 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.profilePicLayoutClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_status_layout, "field 'editStatusLayout' and method 'addStatusLayoutClicked'");
    target.editStatusLayout = Utils.castView(view, R.id.edit_status_layout, "field 'editStatusLayout'", ViewGroup.class);
    view2131296429 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addStatusLayoutClicked(p0);
      }
    });
    target.statusBody = Utils.findRequiredViewAsType(source, R.id.status_body, "field 'statusBody'", EmojiTextView.class);
    view = Utils.findRequiredView(source, R.id.main_imageview_placeholder, "field 'coverPhotoPlaceHolder' and method 'coverPicClicked'");
    target.coverPhotoPlaceHolder = Utils.castView(view, R.id.main_imageview_placeholder, "field 'coverPhotoPlaceHolder'", ImageView.class);
    view2131296528 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.coverPicClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_picture, "field 'profilePhotoPlaceHolder' and method 'profilePicClicked'");
    target.profilePhotoPlaceHolder = Utils.castView(view, R.id.profile_picture, "field 'profilePhotoPlaceHolder'", CircleImageView.class);
    view2131296597 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.profilePicClicked(p0);
      }
    });
    target.editStatusIcon = Utils.findRequiredViewAsType(source, R.id.edit_status_icon, "field 'editStatusIcon'", ImageView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, or one after the target was released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the target's fields drops the activity's references to its views.
    target.phone_number = null;
    target.phone_number_type = null;
    target.selnorix_phone_number = null;
    target.username = null;
    target.selnorix_phone_number_type = null;
    target.mainTextViewTitle = null;
    target.editCoverPicLayout = null;
    target.editProfilePicLayout = null;
    target.editStatusLayout = null;
    target.statusBody = null;
    target.coverPhotoPlaceHolder = null;
    target.profilePhotoPlaceHolder = null;
    target.editStatusIcon = null;

    // Each remembered view loses its listener before its reference is dropped, because afterwards
    // this object has no handle left to reach it.
    view2131296425.setOnClickListener(null);
    view2131296425 = null;
    view2131296426.setOnClickListener(null);
    view2131296426 = null;
    view2131296429.setOnClickListener(null);
    view2131296429 = null;
    view2131296528.setOnClickListener(null);
    view2131296528 = null;
    view2131296597.setOnClickListener(null);
    view2131296597 = null;

    // Clearing target last marks the bindings as released for the check at the top.
    this.target = null;
  }
}
