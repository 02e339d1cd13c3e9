package com.selnorix.ui.fragments.tasks.fragments.assignments;

import com.google.firebase.auth.FirebaseAuth;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TaskChildAssignments_MembersInjector implements MembersInjector<TaskChildAssignments> {
  private final Provider<FirebaseAuth> mAuthProvider;

  public TaskChildAssignments_MembersInjector(Provider<FirebaseAuth> mAuthProvider) {  
    assert mAuthProvider != null;
    this.mAuthProvider = mAuthProvider;
  }

  public static MembersInjector<TaskChildAssignments> create(Provider<FirebaseAuth> mAuthProvider) {  
      return new TaskChildAssignments_MembersInjector(mAuthProvider);
  }

  @Override
  public void injectMembers(TaskChildAssignments instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mAuth = mAuthProvider.get();
  }

  public static void injectMAuth(TaskChildAssignments instance, Provider<FirebaseAuth> mAuthProvider) {  
    instance.mAuth = mAuthProvider.get();
  }
}
