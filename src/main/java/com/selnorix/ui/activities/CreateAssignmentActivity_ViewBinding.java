/*
 * Fills the two due-date TextViews of CreateAssignmentActivity for ButterKnife. The constructor
 * runs from ButterKnife.bind and finds each view by id, failing if a view is missing or of another
 * type.
 */
package com.selnorix.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selnorix.R;

public class CreateAssignmentActivity_ViewBinding<T extends CreateAssignmentActivity>
  implements Unbinder
{
  protected T target;
  
  @UiThread
  public CreateAssignmentActivity_ViewBinding(T target, View source)
  {
    this.target = target;
    target.dueDateAtLabel = Utils.findRequiredViewAsType(source, R.id.due_date_at_label, "field 'dueDateAtLabel'", TextView.class);
    target.dueDateTitleLabel = Utils.findRequiredViewAsType(source, R.id.due_date_title, "field 'dueDateTitleLabel'", TextView.class);
  }
  
  /**
   * Clears both fields and the target; a second call throws because the target is already null.
   */
  @Override
  @CallSuper
  public void unbind()
  {
    T target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    target.dueDateAtLabel = null;
    target.dueDateTitleLabel = null;
    this.target = null;
  }
}
