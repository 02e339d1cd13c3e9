/*
 * Dagger members injector that fills InputPhoneNumberFragment's addAlertDialog field from a
 * provider of AlertDialog.Builder.
 */
package com.selnorix.ui.fragments.login;

import android.support.v7.app.AlertDialog;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InputPhoneNumberFragment_MembersInjector
    implements MembersInjector<InputPhoneNumberFragment> {
  private final Provider<AlertDialog.Builder> addAlertDialogProvider;

  public InputPhoneNumberFragment_MembersInjector(
      Provider<AlertDialog.Builder> addAlertDialogProvider) {
    // The assert only checks anything when assertions are enabled at run time.
    assert addAlertDialogProvider != null;
    this.addAlertDialogProvider = addAlertDialogProvider;
  }

  public static MembersInjector<InputPhoneNumberFragment> create(
      Provider<AlertDialog.Builder> addAlertDialogProvider) {
    return new InputPhoneNumberFragment_MembersInjector(addAlertDialogProvider);
  }

  @Override
  public void injectMembers(InputPhoneNumberFragment instance) {
    // A null target is rejected with a NullPointerException; each injection asks the provider for
    // a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.addAlertDialog = addAlertDialogProvider.get();
  }

  /**
   * Static variant that needs no injector instance; it does no null check on the fragment.
   */
  public static void injectAddAlertDialog(
      InputPhoneNumberFragment instance, Provider<AlertDialog.Builder> addAlertDialogProvider) {
    instance.addAlertDialog = addAlertDialogProvider.get();
  }
}
