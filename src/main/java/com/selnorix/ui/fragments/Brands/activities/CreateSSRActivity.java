package com.selnorix.ui.fragments.Brands.activities;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.selnorix.R;
import com.selnorix.data.model.BrandsItem;
import com.selnorix.remote.FirebaseConstants;
import com.selnorix.ui.utils.Common;

/**
 * Creates an SSR of the signed-in user under ssr/allSsr/<code>/<key> and
 * ssr/createdSSR/<code>/<uid>/<key>.
 */
public class CreateSSRActivity extends AppCompatActivity implements View.OnClickListener {

    EditText ssrTitleEditText;
    EditText ssrDescEditText;
    EditText ssrPlaceEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_ssr);
        ssrTitleEditText = (EditText) findViewById(R.id.ssr_title_et);
        ssrDescEditText = (EditText) findViewById(R.id.ssr_desc_et);
        ssrPlaceEditText = (EditText) findViewById(R.id.ssr_place_et);
        findViewById(R.id.create_ssr_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String title = ssrTitleEditText.getText().toString();
        String place = ssrPlaceEditText.getText().toString();
        // The SSR lists show the title's first letter, so an SSR needs a title.
        if (title.isEmpty()) {
            ssrTitleEditText.setError("Give the SSR a title");
            return;
        }

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        String myUid = user.getUid();
        String phone = Common.readPhoneNumberFromEmail(user.getEmail());
        String countryCode = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("mCurrentUserCountryCode", null);

        String key = FirebaseConstants.getSSRTableDatabase().child("allSsr").child(countryCode).push().getKey();
        BrandsItem brandsItem = new BrandsItem(myUid, phone, title, key,
                ssrDescEditText.getText().toString(), String.valueOf(System.currentTimeMillis()),
                null, null, false, null, place.isEmpty() ? null : place);

        FirebaseConstants.getSSRTableDatabase().child("allSsr").child(countryCode).child(key).setValue(brandsItem);
        FirebaseConstants.getMyCreatedSSRTableDatabase(myUid, countryCode).child(key).setValue(brandsItem);

        Toast.makeText(this, "SSR created", Toast.LENGTH_SHORT).show();
        finish();
    }
}
