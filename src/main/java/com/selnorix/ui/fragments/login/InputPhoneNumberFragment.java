/*
 * Collects a phone number, confirms it in a dialog, and sends a random verification code to it by
 * SMS through an HTTP form POST. The Next button parses the typed number, derives the country code
 * and national number, and opens a confirmation dialog. The dialog's OK button starts an AsyncTask
 * that posts the message off the main thread. The shared progress dialog is created in
 * onCreateView, shown from the task and dismissed in onPostExecute. On a 2xx response the code,
 * country code and national number go into InputSMSCodeFragment's static fields, and then the host
 * activity is told to switch its pager page.
 */
package com.selnorix.ui.fragments.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.Phonenumber;
import com.selnorix.R;
import com.selnorix.interfaces.LoginFragmentsOnclick;
import com.selnorix.ui.login.BaseLoginFragment;
import com.selnorix.ui.utils.Common;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class InputPhoneNumberFragment extends BaseLoginFragment {

    @BindView(R.id.next_btn) Button next_btn;

    /**
     * Filled from string resources by the view binding during onCreateView. The SID goes into both
     * the request path and the Basic credentials; the token goes only into the credentials.
     */
    @BindString(R.string.TWILIO_ACCOUNT_SID) String ACCOUNT_SID;
    @BindString(R.string.TWILIO_AUTH_TOKEN) String AUTH_TOKEN;
    @Inject AlertDialog.Builder addAlertDialog;

    /**
     * Built in setUpViews. The send task shows it and onPostExecute dismisses it, so it must exist
     * before any send starts.
     */
    private ProgressDialog dialog;

    /**
     * Stays null when the host activity does not implement LoginFragmentsOnclick. The send task's
     * success path calls it, so the host must implement the interface.
     */
    private LoginFragmentsOnclick nextClickListener;

    public static InputPhoneNumberFragment newInstance(String text) {
        InputPhoneNumberFragment fragment = new InputPhoneNumberFragment();
        Bundle args = new Bundle();
        args.putString("msg", text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            this.nextClickListener = (LoginFragmentsOnclick) context;
        }catch (ClassCastException c){
            //activity doesnt implement interface
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.input_phone_number_fragment, container, false);
        // Binding runs first so the bound views and strings exist before use. setUpViews comes
        // last and creates the progress dialog that the send task shows.
        ButterKnife.bind(this,v);

        initUI(v);
        initCodes(getActivity());

        setUpViews();

        return v;
    }

    private void setUpViews(){

        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);
    }

    @OnClick(R.id.next_btn) public void onLoginBtnClicked() {
        // Without a connection only the offline alert is shown and nothing is parsed.
        if(Common.hasInternetConnection(getActivity())){
            String phone = validate();
            try {
                // With a null default region the parser accepts only international input starting
                // with '+', such as "+447911123456"; other input throws NumberParseException.
                Phonenumber.PhoneNumber p  = mPhoneNumberUtil.parse(phone, null);
                hideKeyboard(mPhoneEdit);
                mPhoneEdit.setError(null);

                // Maps the parsed number to its region and then to that region's calling code. For
                // "+447911123456" the region is GB, so country_code is "44" and entered_number is
                // "7911123456".
                String country_code = String.valueOf(mPhoneNumberUtil.getCountryCodeForRegion(mPhoneNumberUtil.getRegionCodeForNumber(p)));
                String entered_number = mPhoneNumberUtil.getNationalSignificantNumber(p);

                if (phone == null) {
                    mPhoneEdit.requestFocus();
                    mPhoneEdit.setError("Invalid phone number");
                }else{
                    displayAlertDialog(phone,country_code,entered_number,generateRandomDigits());
                }
            } catch (NumberParseException e) {
                // On a parse failure only the stack trace is printed; no dialog opens and the
                // field shows no error.
                e.printStackTrace();
            }
        }else{
            Common.showNetDisabledAlertToUser(getActivity());
        }

    }

    /**
     * nextDouble lies in [0, 1), so scaling by 1000000 and truncating gives 0 to 999999; for
     * example 0.4821 becomes 482100.
     */
    private long generateRandomDigits(){

        SecureRandom rand = new SecureRandom();
        return (long) (rand.nextDouble() * 1000000);
    }



    /**
     * Shows the typed number for the user to check. OK dismisses the dialog and starts a new send
     * task with the values captured here; Cancel only dismisses, leaving the user free to edit the
     * number.
     */
    private void displayAlertDialog(final String phone, final String country_code, final String entered_number, final long randomCode){

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final AlertDialog alertDialog = builder.create();
        alertDialog.setTitle("NUMBER COMFIRMATION");
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.comfirm_phone_number_dialog, null);
        alertDialog.setView(dialogView);
        TextView title = dialogView.findViewById(R.id.dialog_phone_number_title);
        title.setText(phone);
        Button okay_dialog = dialogView.findViewById(R.id.okay_dialog);
        Button cancel_dialog = dialogView.findViewById(R.id.cancel_dialog);

        okay_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                alertDialog.dismiss();
                new initSmsSending(phone, country_code, entered_number, randomCode).execute();

            }
        });

        cancel_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Posts the SMS on a background thread and hands a Boolean result to onPostExecute. An
     * AsyncTask instance runs only once, so each confirmation builds a new one.
     */
    private class initSmsSending extends AsyncTask<Void, Void, Boolean> {

        private String phone, country_code, entered_number, randomCode;

        initSmsSending(String phone, String country_code, String entered_number, long randomCode){
            this.phone = phone;
            this.country_code = country_code;
            this.entered_number = entered_number;
            // The code is turned into text once, so the SMS body and the value later given to
            // InputSMSCodeFragment are the same string.
            this.randomCode = String.valueOf(randomCode);
        }


        @Override
        protected Boolean doInBackground(Void... voids) {



            // doInBackground runs off the main thread, so showing the dialog has to be posted to
            // the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    dialog.show();
                }
            });



            HttpClient httpClient = new DefaultHttpClient();
            // The API base comes from the default preferences key "smsApiBase" and falls back to
            // the public endpoint when that key is unset. The account SID forms part of the
            // resource path.
            HttpPost httpPost = new HttpPost(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("smsApiBase", "https://api.twilio.com") + "/2010-04-01/Accounts/" + ACCOUNT_SID + "/SMS/Messages");

            // The Basic credentials are the Base64 of "SID:TOKEN". NO_WRAP keeps line breaks out
            // of the encoded value, which a header value cannot contain.
            String base64EncodedCredentials = "Basic " + Base64.encodeToString((ACCOUNT_SID + ":" + AUTH_TOKEN).getBytes(), Base64.NO_WRAP);
            httpPost.setHeader("Authorization", base64EncodedCredentials);
            try {
                // Sent URL-encoded: a fixed sender, the number as typed (international form, since
                // it parsed with no default region), and the message text carrying the code.
                List<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("From", "+15555550100"));
                nameValuePairs.add(new BasicNameValuePair("To", phone));
                nameValuePairs.add(new BasicNameValuePair("Body", "Hello! Welcome to Selnorix. Your verification code is : " + randomCode));
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity entity = response.getEntity();

                // The response body echoes the verification code, so only the status is logged
                EntityUtils.toString(entity);
                System.out.println("Entity post status is: " + response.getStatusLine());

                // sent only when the API accepted the message (a 2xx status)
                return response.getStatusLine().getStatusCode() / 100 == 2;

            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            } finally {
                // Runs on success and on every error path to release the client's connections;
                // caught errors then fall through to return false.
                httpClient.getConnectionManager().shutdown();
            }
            return false;
        }

        // on the main thread, while the fragment is still in its activity: moves on to the code page or says the SMS failed
        @Override
        protected void onPostExecute(Boolean sent) {
            if (getActivity() == null) {
                return;
            }
            dialog.dismiss();
            if (sent) {
                // These are set before the page switch so the code page can compare the typed or
                // received code against them.
                InputSMSCodeFragment.countryCode = country_code;
                InputSMSCodeFragment.smsCode = randomCode;
                InputSMSCodeFragment.userPhoneNumber = entered_number;
                nextClickListener.changePagerFragment("Validate");
            } else {
                Toast.makeText(getActivity(), "Could not send the SMS, please try again", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void send() {

    }
}
