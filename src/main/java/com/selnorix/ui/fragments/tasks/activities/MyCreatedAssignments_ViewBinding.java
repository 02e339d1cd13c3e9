/*
 * Binds the list activity's RecyclerView, toolbar and empty-view layout by id, and clears them in
 * unbind. unbind may be called only once.
 */
package com.selnorix.ui.fragments.tasks.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selnorix.R;
import com.selnorix.ui.utils.RecyclerViewWEmptySupport;

public class MyCreatedAssignments_ViewBinding<T extends MyCreatedAssignments> implements Unbinder {
  protected T target;

  @UiThread
  public MyCreatedAssignments_ViewBinding(T target, View source) {
    this.target = target;

    target.myAssignmentsRv = Utils.findRequiredViewAsType(source, R.id.myAssignmentsRv, "field 'myAssignmentsRv'", RecyclerViewWEmptySupport.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.myAssignmentsEmptyView, "field 'emptyView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a repeated unbind, since the last step below clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.myAssignmentsRv = null;
    target.toolbar = null;
    target.emptyView = null;

    this.target = null;
  }
}
