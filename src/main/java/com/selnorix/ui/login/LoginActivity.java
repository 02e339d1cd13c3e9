/*
 * Runs the phone-based sign-in flow inside a pager of two pages, phone-number entry at index 0 and
 * SMS-code entry at index 1, which changePagerFragment switches between. attemptLogin signs in
 * with Firebase email and password and, when Firebase reports no user record, falls through to
 * createSignUp, which creates the account; createNewUser then writes the profile and a
 * phone-number index before goToMainActivity. useremail and useruid are written along that chain
 * and read by buildNewUser, so they must be set before createNewUser runs. goToMainActivity stores
 * the messaging token and replaces this screen with MainActivity in a fresh task.
 */
package com.selnorix.ui.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.selnorix.R;
import com.selnorix.data.model.PhoneNumberIndex;
import com.selnorix.data.model.User;
import com.selnorix.interfaces.LoginFragmentsOnclick;
import com.selnorix.ui.fragments.login.InputPhoneNumberFragment;
import com.selnorix.ui.fragments.login.InputSMSCodeFragment;
import com.selnorix.ui.main.MainActivity;
import com.selnorix.ui.utils.Common;
import com.selnorix.ui.utils.NonSwipeableViewPager;

import java.util.Date;

public class LoginActivity extends AppCompatActivity implements LoginFragmentsOnclick {


    /**
     * Injected by ButterKnife.bind in onCreate, so it is null until then.
     */
    @BindView(R.id.viewPager)
    NonSwipeableViewPager viewPager;

    private String TAG = LoginActivity.class.getSimpleName();

    private FirebaseAuth mAuth;
    private DatabaseReference mDatabase;
    /**
     * attemptLogin sets useremail before any network call and buildNewUser reads it into the new
     * profile; username is set only by the dialog in showInsertUsername.
     */
    private String useremail,username;
    /**
     * Stays null on the plain sign-in path; only a successful createUserWithEmailAndPassword fills
     * it.
     */
    private String useruid;


    PhoneNumberUtil mPhoneNumberUtil = PhoneNumberUtil.getInstance();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Binding must come before setUpViewpager, which dereferences the injected viewPager.
        ButterKnife.bind(this);
        setUpViewpager();
        setDatabaseInstance();
        setAuthInstance();
    }

    private void setAuthInstance() {
        mAuth = FirebaseAuth.getInstance();
    }

    private void setDatabaseInstance() {
        mDatabase = FirebaseDatabase.getInstance().getReference();
    }

    private void setUpViewpager() {
        viewPager.setAdapter(new LoginPagerAdapter(getSupportFragmentManager()));
    }


    /**
     * Records the email first so a later sign-up can put it in the profile; the second argument is
     * passed to Firebase as the password.
     */
    private void attemptLogin(final String email, final String phone_number_input) {

        showLoading(true);
        useremail = email;
        // Passing the activity to addOnCompleteListener scopes the listener to it, so the callback
        // is dropped once the activity stops.
        mAuth.signInWithEmailAndPassword(email, phone_number_input)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // An existing account goes straight to goToMainActivity with its uid and
                        // writes no profile.
                        if (task.isSuccessful()) {
                            // Sign in success, go to the main activity
                            goToMainActivity(task.getResult().getUser().getUid());

                        } else {
                            String error = task.getException().getMessage();
                            Log.e(TAG, error);
                            // The branch is chosen by matching Firebase's message text: that exact
                            // phrase sends the same credentials to createSignUp, and any other
                            // message ends loading and shows the Login Failed toast.
                            if (error.contains("There is no user record corresponding to this identifier")) {
                                //sign up the user after login failed
                                createSignUp(email, phone_number_input);
                            } else {
                                showLoading(false);
                                showLoginFailed();
                            }
                        }
                    }
                });

    }

    private void createSignUp(final String email, String phone_number_input) {
        // create account for the user
        mAuth.createUserWithEmailAndPassword(email, phone_number_input)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // Loading is turned off before branching, so both outcomes end it.
                        showLoading(false);
                        if (task.isSuccessful()) {
                            // Must be stored before onAuthSuccess, since buildNewUser reads
                            // useruid into the profile.
                            useruid = task.getResult().getUser().getUid();
                            // Sign up is success, go to the main activity
                            onAuthSuccess(task.getResult().getUser());
                        } else {
                            // On failure the user stays on this screen and sees Firebase's error
                            // text as a short toast.
                            Toast.makeText(LoginActivity.this, task.getException().getMessage(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Forwards only the uid; the other profile fields come from the activity's own fields.
     */
    private void onAuthSuccess(FirebaseUser user) {
        createNewUser(user.getUid());
    }

    private void goToMainActivity(String uid) {

        //add the instanceId for the current user, in order to be able to send notifications to him.
        FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
        // The token is written to users/{uid}/notification/instanceId only when non-null, and the
        // write is not awaited, so navigation proceeds whether it succeeds or not.
        if (instanceId.getToken() != null){
            String token = instanceId.getToken();
            //add the new token to the database if it's not null
            mDatabase.child("users").child(uid).child("notification").child("instanceId").setValue(token);
        }

        //go to main activity
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK makes MainActivity the root of a fresh task, so Back from it
        // cannot return to the login screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }


    /**
     * Any exception, such as a null from getCurrentFocus when no view has focus, is caught and
     * ignored.
     */
    private void hideKeyBoard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception ex) {
        }
    }



    /**
     * Writes the profile to users/{uid}/information first; the phone-number index and navigation
     * happen only after that write succeeds, and on failure the user only sees Login Failed.
     */
    private void createNewUser(final String userId) {
        final User user = buildNewUser();

        //create the new user
        mDatabase.child("users").child(userId).child("information").setValue(user)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // The index key under phoneNumbers is whatever
                        // Common.readPhoneNumberFromEmail returns for the profile's email, and the
                        // index record is not awaited before navigation.
                        String phoneindex = Common.convertToPhoneIndex(Common.readPhoneNumberFromEmail(user.getEmail()), 0);
                        //add phone number indexes
                        mDatabase.child("phoneNumbers").child(Common.readPhoneNumberFromEmail(user.getEmail())).setValue(new PhoneNumberIndex(
                                phoneindex, userId, Common.readPhoneNumberFromEmail(user.getEmail()), "", user.getCreatedAt()
                        ));
                        goToMainActivity(userId);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Write failed
                        showLoginFailed();
                    }
                });
    }

    /**
     * Fills email, status "online", creation time in epoch milliseconds and uid; the last four
     * fields are null.
     */
    private User buildNewUser() {
        return new User(
                useremail,
                "online",
                new Date().getTime(),
                useruid,
                null,
                null,
                null,
                null
        );
    }

    public void showLoginFailed() {
        Toast.makeText(this, "Login Failed", Toast.LENGTH_LONG).show();
    }

    public void showPhoneNumberInvalid() {
        Toast.makeText(this, "Phone number is invalid", Toast.LENGTH_SHORT).show();
    }

    /**
     * Unlike goToMainActivity, this adds no task flags and does not finish, so this activity stays
     * under MainActivity.
     */
    public void showLoginSuccess() {
        startActivity(new Intent(this, MainActivity.class));
    }

    public void showLoading(boolean loading) {

    }

    /**
     * OK stores the typed text in username and then runs createNewUser for the given user's uid;
     * the dialog has no cancel button.
     */
    public void showInsertUsername(final FirebaseUser user) {
        AlertDialog.Builder addAlertDialog = new AlertDialog.Builder(this);
        addAlertDialog.setTitle("Insert your username");
        addAlertDialog.setMessage("Be sure to enter");

        final EditText etUsername = new EditText(this);
        etUsername.setSingleLine();

        addAlertDialog.setView(etUsername);

        addAlertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                username = etUsername.getText().toString();
                dialog.dismiss();
                createNewUser(user.getUid());
            }

        });

        addAlertDialog.show();
    }

    //from callbacks :D
    @Override
    public void changePagerFragment(String tag) {
        // "Validate" selects page 1 and any other tag selects page 0; the change is posted with
        // runOnUiThread so the pager is touched on the UI thread wherever the callback comes from.
        if (tag.equals("Validate")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(1);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(0);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never falls through to the default finish;
        // checkCurrentProgressState decides instead.
        checkCurrentProgressState();
    }


    private void checkCurrentProgressState() {
        int currentFragment = viewPager.getCurrentItem();
        // Page 1 needs confirmation, page 0 finishes at once, and any other index leaves the
        // activity open.
        if (currentFragment == 1) {
            showExitDialog();
        } else if (currentFragment == 0) {
            finish();
        }
    }


    private void showExitDialog() {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Closing Selnorix")
                .setMessage("Verification process is still going on, are you sure you want to terminate it?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes finishes the activity; No only dismisses the dialog.
                        LoginActivity.this.finish();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }




    private class LoginPagerAdapter extends FragmentPagerAdapter {

        public LoginPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int pos) {
            Fragment fragment;
            // Position 0 gives a new phone-number fragment and 1 an SMS-code fragment; any other
            // position falls to the default, another phone-number fragment.
            switch (pos) {
                case 0:
                    fragment = InputPhoneNumberFragment.newInstance("FirstFragment, Instance 1");
                    break;

                case 1:
                    fragment = InputSMSCodeFragment.newInstance("SecondFragment, Instance 2");
                    break;

                default:
                    fragment = InputPhoneNumberFragment.newInstance("FirstFragment, Default");
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Reports three pages, so position 2 exists and reaches the default branch of getItem.
            return 3;
        }


    }


}
