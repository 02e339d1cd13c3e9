/*
 * ButterKnife binding for InputSMSCodeFragment. It fills the code field and the two text views,
 * and sends next_btn clicks, with the clicked view, to nextNuttonClicked. unbind clears all of
 * these.
 */
package com.selnorix.ui.fragments.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selnorix.R;

public class InputSMSCodeFragment_ViewBinding<T extends InputSMSCodeFragment> implements Unbinder {
  protected T target;

  private View nextBtnView;

  @UiThread
  public InputSMSCodeFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each findRequired call throws if the layout lacks that id, so a layout mismatch fails as
    // soon as the fragment binds.
    target.sms_code_et = Utils.findRequiredViewAsType(source, R.id.sms_code_et, "field 'sms_code_et'", EditText.class);
    target.toc_tv = Utils.findRequiredViewAsType(source, R.id.toc_tv, "field 'toc_tv'", TextView.class);
    target.tv_2 = Utils.findRequiredViewAsType(source, R.id.tv_2, "field 'tv_2'", TextView.class);
    // The button is not stored in a fragment field; its view is kept here only so unbind can
    // remove the listener.
    view = Utils.findRequiredView(source, R.id.next_btn, "method 'nextNuttonClicked'");
    nextBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nextNuttonClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind a second time throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.sms_code_et = null;
    target.toc_tv = null;
    target.tv_2 = null;

    nextBtnView.setOnClickListener(null);
    nextBtnView = null;

    this.target = null;
  }
}
