/*
 * Implements Dagger's MembersInjector for MainActivity by copying one FirebaseAuth and one
 * AuthStateListener from two providers into its mAuth and mAuthListener fields. create wraps the
 * constructor; injectMembers sets both fields, calling each provider's get once per injection, and
 * the two static methods set a single field each.
 */
package com.selnorix.ui.main;

import com.google.firebase.auth.FirebaseAuth;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<FirebaseAuth> mAuthProvider;

  private final Provider<FirebaseAuth.AuthStateListener> mAuthListenerProvider;

  public MainActivity_MembersInjector(
      Provider<FirebaseAuth> mAuthProvider, Provider<FirebaseAuth.AuthStateListener> mAuthListenerProvider) {
    // These asserts run only with assertions enabled; otherwise a null provider is kept and fails
    // at its first get call.
    assert mAuthProvider != null;
    this.mAuthProvider = mAuthProvider;
    assert mAuthListenerProvider != null;
    this.mAuthListenerProvider = mAuthListenerProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<FirebaseAuth> mAuthProvider, Provider<FirebaseAuth.AuthStateListener> mAuthListenerProvider) {
    return new MainActivity_MembersInjector(mAuthProvider, mAuthListenerProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // A null instance throws before either provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mAuth = mAuthProvider.get();
    instance.mAuthListener = mAuthListenerProvider.get();
  }

  public static void injectMAuth(MainActivity instance, Provider<FirebaseAuth> mAuthProvider) {
    instance.mAuth = mAuthProvider.get();
  }

  public static void injectMAuthListener(
      MainActivity instance, Provider<FirebaseAuth.AuthStateListener> mAuthListenerProvider) {
    instance.mAuthListener = mAuthListenerProvider.get();
  }
}
