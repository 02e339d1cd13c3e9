/*
 * Second login page: checks a verification code against the one the phone page sent, then signs in
 * with Firebase email/password auth built from the phone number. On first use it creates the
 * account and its database records. The code arrives either by typing and pressing Next or through
 * onSMSCodeReceived, and both paths call attemptLogin. A sign-in failure reporting no matching
 * user leads to createSignUp, which writes the user record and a phone-number index.
 * goToMainActivity then stores the messaging token and replaces the task with MainActivity.
 */
package com.selnorix.ui.fragments.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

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
import com.selnorix.R;
import com.selnorix.data.model.PhoneNumberIndex;
import com.selnorix.data.model.User;
import com.selnorix.interfaces.MessageReceivedListener;
import com.selnorix.services.SmsReceiver;
import com.selnorix.ui.main.MainActivity;
import com.selnorix.ui.utils.Common;

import java.util.Date;

public class InputSMSCodeFragment extends Fragment implements MessageReceivedListener {

    @BindView(R.id.sms_code_et) EditText sms_code_et;
    @BindView(R.id.toc_tv) TextView toc_tv;
    @BindView(R.id.tv_2) TextView tv_2;

    /**
     * Shared with InputPhoneNumberFragment, which assigns all three after a successful send. While
     * smsCode is null, no typed or received code equals it.
     */
    public static String smsCode, userPhoneNumber, countryCode;

    private FirebaseAuth mAuth;
    private DatabaseReference mDatabase;
    /**
     * useremail is set in attemptLogin and useruid in createSignUp. buildNewUser reads both, so on
     * the sign-up path the uid must be set before createNewUser runs.
     */
    private String useremail, username, useruid;
    private ProgressDialog progressDialog;


    private static String TAG = InputSMSCodeFragment.class.getSimpleName();

    public static InputSMSCodeFragment newInstance(String text) {
        InputSMSCodeFragment fragment = new InputSMSCodeFragment();
        Bundle args = new Bundle();
        args.putString("msg", text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.input_sms_code_fragment, container, false);
        ButterKnife.bind(this, v);

        // The Firebase handles are set before any click can reach attemptLogin. initViews creates
        // the progress dialog that showLoading uses.
        setDatabaseInstance();
        setAuthInstance();
        initViews();


        return v;
    }

    private void setAuthInstance() {
        mAuth = FirebaseAuth.getInstance();
    }

    private void setDatabaseInstance(){
        mDatabase = FirebaseDatabase.getInstance().getReference();
    }

    private void initViews(){
        toc_tv.setMovementMethod(LinkMovementMethod.getInstance());
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
    }


    @OnClick(R.id.next_btn)
    public void nextNuttonClicked(View nextButton) {

        // The typed text is compared exactly, so surrounding spaces make an otherwise matching
        // code fail.
        if (sms_code_et.getText().toString().equals(smsCode)) {

            hideKeyBoard();
            attemptLogin("0" + userPhoneNumber + "@mail.example", "0" + userPhoneNumber);

        } else {
            showPhoneNumberInvalid();
        }

    }

    private void attemptLogin(final String email, final String phone_number_input) {

        showLoading();

        useremail = email;

        // The country code is saved under "mCurrentUserCountryCode" before sign-in starts, so it
        // stays stored even if login then fails.
        SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = myPrefs.edit();
        editor.putString("mCurrentUserCountryCode", countryCode);
        editor.apply();

        // The listener is tied to the activity, so the callback is dropped if the activity stops
        // first.
        mAuth.signInWithEmailAndPassword(email, phone_number_input)
                .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {


                        if (task.isSuccessful()) {
                            // Sign in success
                            goToMainActivity(task.getResult().getUser().getUid());

                        } else {

                            String error = task.getException().getMessage();

                            Log.e(TAG, error);

                            // Only the no-user-record message leads to sign-up. Any other failure
                            // dismisses the loading dialog and shows a toast.
                            if (error.contains("There is no user record corresponding to this identifier")) {

                                createSignUp(email, phone_number_input);

                            } else {

                                dismissLoading();
                                showLoginFailed();

                            }

                        }

                    }
                });

    }

    /**
     * Creates the account with the same email and password. The loading dialog is dismissed as
     * soon as the call completes, whatever the result.
     */
    private void createSignUp(final String email, String phone_number_input) {


        mAuth.createUserWithEmailAndPassword(email, phone_number_input)
                .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {

                        dismissLoading();

                        if (task.isSuccessful()) {
                            // useruid must be assigned here, before onAuthSuccess, because
                            // buildNewUser copies it into the User record.
                            useruid = task.getResult().getUser().getUid();

                            onAuthSuccess(task.getResult().getUser());

                        } else {

                            Toast.makeText(getActivity(), task.getException().getMessage(), Toast.LENGTH_SHORT).show();

                        }

                    }
                });

    }

    private void onAuthSuccess(FirebaseUser user) {

        createNewUser(user.getUid());

    }

    /**
     * Reached after a successful sign-in, or after the new user's records have been written.
     */
    private void goToMainActivity(String uid) {

        //Saves Instance ID
        FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
        if (instanceId.getToken() != null) {
            String token = instanceId.getToken();
            //Sets current user's Instance ID
            mDatabase.child("users").child(uid).child("notification").child("instanceId").setValue(token);
        }

        Intent intent = new Intent(getActivity(), MainActivity.class);
        // NEW_TASK with CLEAR_TASK removes the login screens from the back stack, so Back from
        // MainActivity does not return here. finish() ends the current activity as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        getActivity().finish();
    }

    private void hideKeyBoard() {


        try {
            // Any failure is swallowed and the keyboard stays as it is, such as getCurrentFocus
            // returning null when no view has focus.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }

    }

    /**
     * Writes users/<uid>/information first. Only after that write succeeds does it add the
     * phoneNumbers entry and open MainActivity. A failed first write leaves no index entry and
     * shows the failure toast.
     */
    private void createNewUser(final String userId) {

        final User user = buildNewUser();

        mDatabase.child("users").child(userId).child("information").setValue(user)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                        String phoneIndex = Common.convertToPhoneIndex(Common.readPhoneNumberFromEmail(user.getEmail()), 0);
                        // The index is keyed by the number Common.readPhoneNumberFromEmail takes
                        // from the stored email. It records the uid, the country code and the user
                        // record's creation time.
                        mDatabase.child("phoneNumbers").child(Common.readPhoneNumberFromEmail(user.getEmail())).setValue(new PhoneNumberIndex(phoneIndex, userId, Common.readPhoneNumberFromEmail(user.getEmail()), countryCode, user.getCreatedAt()));
                        goToMainActivity(userId);


                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        showLoginFailed();
                    }
                });

    }

    /**
     * Built from the email and uid saved during login, with status "online" and the current time
     * in milliseconds. The remaining four fields are null.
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
                null);
    }


    public void showLoginFailed() {
        Toast.makeText(getActivity(), "Login Failed", Toast.LENGTH_LONG).show();
    }

    public void showPhoneNumberInvalid() {
        Toast.makeText(getActivity(), "Code is invalid", Toast.LENGTH_SHORT).show();
    }

    public void showLoginSuccess() {
        startActivity(new Intent(getActivity(), MainActivity.class));
    }

    public void showLoading() {
        progressDialog.show();
    }

    public void dismissLoading() {
        progressDialog.dismiss();
    }

    /**
     * Asks for a username in a single-line field. OK keeps the text in username and then writes
     * the user record for the given user.
     */
    public void showInsertUsername(final FirebaseUser user) {

        AlertDialog.Builder addAlertDialog = new AlertDialog.Builder(getActivity());
        addAlertDialog.setTitle("Insert your username");
        addAlertDialog.setMessage("Be sure to enter");
        final EditText etUsername = new EditText(getActivity());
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


    /**
     * Must match, character for character, the body text InputPhoneNumberFragment sends, or
     * onSMSCodeReceived never logs in.
     */
    @NonNull
    private String smsBodyText(String code) {
        return "Hello! Welcome to Selnorix. Your verification code is : " + code;
    }

    /**
     * Takes the six characters starting two after the first ':', skipping the colon and a space:
     * "...code is : 482100" gives "482100". Without a ':' it returns null, and fewer than six
     * characters after the gap throw StringIndexOutOfBoundsException.
     */
    private String getVerificationCode(String message) {
        String code = null;
        int index = message.indexOf(":");

        if (index != -1) {

            int start = index + 2;
            int length = 6;
            code = message.substring(start, start + length);

            return code;
        }

        return code;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Each resume creates a new SmsReceiver and gives it this fragment as its listener.
        SmsReceiver smsReceiver = new SmsReceiver();
        smsReceiver.setMessageReceivedListener(this);

    }

    @Override
    public void onSMSCodeReceived(String message, String senderAddress, String verificationCode) {

        // All three checks must pass: the code matches, the sender is exactly "infoSMS", and the
        // message equals smsBodyText. Otherwise the message is ignored with no feedback.
        if (verificationCode.equals(smsCode)) {
            if (senderAddress.equals("infoSMS")) {
                if (message.equals(smsBodyText(verificationCode))) {

                    attemptLogin("0" + userPhoneNumber + "@mail.example", "0" + userPhoneNumber);


                }
            }
        }

    }

}
