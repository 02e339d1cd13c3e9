package com.selnorix.ui.login;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.selnorix.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeMap;

// the phone number page: the country picker, the number field and the number check

public abstract class BaseLoginFragment extends Fragment {

    protected PhoneNumberUtil mPhoneNumberUtil = PhoneNumberUtil.getInstance();

    protected EditText mPhoneEdit;
    protected Spinner mCountrySpinner;

    private ArrayList<String> mRegions;

    protected void initUI(View v) {
        mPhoneEdit = v.findViewById(R.id.phone_number_et);
        mCountrySpinner = v.findViewById(R.id.country_spinner);
    }

    // fills the country picker with "Country (+code)", sorted by name, and selects the phone's country
    protected void initCodes(Context context) {
        TreeMap<String, String> codes = new TreeMap<>();
        for (String region : mPhoneNumberUtil.getSupportedRegions()) {
            codes.put(new Locale("", region).getDisplayCountry() + " (+" + mPhoneNumberUtil.getCountryCodeForRegion(region) + ")", region);
        }
        mRegions = new ArrayList<>(codes.values());

        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, new ArrayList<>(codes.keySet()));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCountrySpinner.setAdapter(adapter);
        mCountrySpinner.setSelection(Math.max(0, mRegions.indexOf(Locale.getDefault().getCountry())));
    }

    // returns the number in +E.164 form, or null after showing the error on the field
    protected String validate() {
        String region = mRegions.get(mCountrySpinner.getSelectedItemPosition());
        try {
            Phonenumber.PhoneNumber p = mPhoneNumberUtil.parse(mPhoneEdit.getText().toString(), region);
            if (mPhoneNumberUtil.isValidNumber(p)) {
                return mPhoneNumberUtil.format(p, PhoneNumberUtil.PhoneNumberFormat.E164);
            }
        } catch (NumberParseException e) {
        }
        mPhoneEdit.requestFocus();
        mPhoneEdit.setError("Invalid phone number");
        return null;
    }

    protected void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    protected abstract void send();
}
