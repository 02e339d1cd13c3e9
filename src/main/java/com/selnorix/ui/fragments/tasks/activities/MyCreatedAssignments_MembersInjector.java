/*
 * Dagger members injector that sets MyCreatedAssignments.mAuth from a FirebaseAuth provider,
 * calling get on it once per injection.
 */
package com.selnorix.ui.fragments.tasks.activities;

import com.google.firebase.auth.FirebaseAuth;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MyCreatedAssignments_MembersInjector implements MembersInjector<MyCreatedAssignments> {
  private final Provider<FirebaseAuth> mAuthProvider;

  public MyCreatedAssignments_MembersInjector(Provider<FirebaseAuth> mAuthProvider) {  
    // A Java assert is checked only when assertions are enabled, so a null provider may otherwise
    // pass through.
    assert mAuthProvider != null;
    this.mAuthProvider = mAuthProvider;
  }

  public static MembersInjector<MyCreatedAssignments> create(Provider<FirebaseAuth> mAuthProvider) {
      return new MyCreatedAssignments_MembersInjector(mAuthProvider);
  }

  @Override
  public void injectMembers(MyCreatedAssignments instance) {
    // Unlike injectMAuth, injectMembers rejects a null instance with an explicit message.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mAuth = mAuthProvider.get();
  }

  /**
   * Static form without the null check; a null instance fails when the field is written.
   */
  public static void injectMAuth(MyCreatedAssignments instance, Provider<FirebaseAuth> mAuthProvider) {
    instance.mAuth = mAuthProvider.get();
  }
}
