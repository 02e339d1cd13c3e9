/*
 * Assigns ProfileImagesFullScreen's imageView from the view with id image_view when the activity
 * is bound, and clears it on unbind. A second unbind throws because target is already null.
 */
package com.selnorix.ui.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selnorix.R;
import com.selnorix.ui.utils.views.TouchImageView;

public class ProfileImagesFullScreen_ViewBinding<T extends ProfileImagesFullScreen> implements Unbinder {
  protected T target;

  @UiThread
  public ProfileImagesFullScreen_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if image_view is absent or is not a TouchImageView, so after binding the activity
    // never sees a null imageView.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'imageView'", TouchImageView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imageView = null;

    this.target = null;
  }
}
