/*
 * Binds the detail activity's twelve view fields from a layout and clears them again. The
 * constructor looks up each view by id in source and assigns it to the matching field of target.
 * unbind sets each field to null, and it may run only once.
 */
package com.selnorix.ui.fragments.tasks.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selnorix.R;

public class MyCreatedAssignmentsDetail_ViewBinding<T extends MyCreatedAssignmentsDetail> implements Unbinder {
  protected T target;

  @UiThread
  public MyCreatedAssignmentsDetail_ViewBinding(T target, View source) {
    this.target = target;

    // The quoted field description is used in the error when a required view is absent or has the
    // wrong type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.assignmentDetailTitleTextView, "field 'title'", TextView.class);
    target.desc = Utils.findRequiredViewAsType(source, R.id.assignmentBodyDetailTextView, "field 'desc'", TextView.class);
    target.decline_or_delete = Utils.findRequiredViewAsType(source, R.id.decline_or_delete_btn, "field 'decline_or_delete'", Button.class);
    target.deleteFB = Utils.findRequiredViewAsType(source, R.id.deleteFloatingActionButton, "field 'deleteFB'", FloatingActionButton.class);
    target.acceptFB = Utils.findRequiredViewAsType(source, R.id.acceptFloatingActionButton, "field 'acceptFB'", FloatingActionButton.class);
    target.assignmentDateEditText = Utils.findRequiredViewAsType(source, R.id.assignmentDateEditText, "field 'assignmentDateEditText'", EditText.class);
    target.assignmentTimeEditText = Utils.findRequiredViewAsType(source, R.id.assignmentTimeEditText, "field 'assignmentTimeEditText'", EditText.class);
    target.assignmentDateEditText1 = Utils.findRequiredViewAsType(source, R.id.assignmentDateEditText1, "field 'assignmentDateEditText1'", EditText.class);
    target.assignmentTimeEditText1 = Utils.findRequiredViewAsType(source, R.id.assignmentTimeEditText1, "field 'assignmentTimeEditText1'", EditText.class);
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'rootLayout'", LinearLayout.class);
    target.dudeDateLayout = Utils.findRequiredViewAsType(source, R.id.due_date_layout, "field 'dudeDateLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.title = null;
    target.desc = null;
    target.decline_or_delete = null;
    target.deleteFB = null;
    target.acceptFB = null;
    target.assignmentDateEditText = null;
    target.assignmentTimeEditText = null;
    target.assignmentDateEditText1 = null;
    target.assignmentTimeEditText1 = null;
    target.rootLayout = null;
    target.dudeDateLayout = null;

    // Clearing target makes any further unbind hit the guard above.
    this.target = null;
  }
}
