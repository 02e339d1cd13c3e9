/*
 * ButterKnife binding for InputPhoneNumberFragment. The constructor finds next_btn, routes its
 * clicks to onLoginBtnClicked and copies the two credential strings from resources into the
 * fragment. unbind undoes only the view parts.
 */
package com.selnorix.ui.fragments.login;

import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selnorix.R;

public class InputPhoneNumberFragment_ViewBinding<T extends InputPhoneNumberFragment> implements Unbinder {
  protected T target;

  private View nextBtnView;

  @UiThread
  public InputPhoneNumberFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks next_btn, so a missing button fails at bind time
    // rather than at the first click.
    view = Utils.findRequiredView(source, R.id.next_btn, "field 'next_btn' and method 'onLoginBtnClicked'");
    target.next_btn = Utils.castView(view, R.id.next_btn, "field 'next_btn'", Button.class);
    nextBtnView = view;
    // The debouncing listener makes a rapid double tap call onLoginBtnClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginBtnClicked();
      }
    });

    Resources res = source.getResources();
    target.ACCOUNT_SID = res.getString(R.string.TWILIO_ACCOUNT_SID);
    target.AUTH_TOKEN = res.getString(R.string.TWILIO_AUTH_TOKEN);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws. The two string fields are left as they are.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.next_btn = null;

    nextBtnView.setOnClickListener(null);
    nextBtnView = null;

    this.target = null;
  }
}
