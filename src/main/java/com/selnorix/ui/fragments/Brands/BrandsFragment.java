package com.selnorix.ui.fragments.Brands;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.selnorix.R;
import com.selnorix.data.model.BrandsCategory;
import com.selnorix.data.model.BrandsItem;
import com.selnorix.remote.FirebaseConstants;
import com.selnorix.ui.fragments.Brands.activities.CreateSSRActivity;
import com.selnorix.ui.fragments.Brands.adapter.BrandsMainAdapter;
import com.selnorix.ui.fragments.Brands.interfaces.AddSSRListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The Brands tab: featured brands, the user's own SSRs and the SSRs of the user's country, one
 * category each, kept up to date by live listeners.
 */
public class BrandsFragment extends Fragment implements AddSSRListener {

    private BrandsMainAdapter brandsMainAdapter;

    private DatabaseReference brandsTableRef, mySSRTableRef, ssrTableRef;
    private ValueEventListener brandsListener, mySSRListener, ssrListener;

    public BrandsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_brands, container, false);

        String countryCode = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getString("mCurrentUserCountryCode", null);

        brandsMainAdapter = new BrandsMainAdapter(getActivity(), this);
        RecyclerView mRecyclerView = (RecyclerView) rootView.findViewById(R.id.brandsRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(brandsMainAdapter);

        brandsTableRef = FirebaseConstants.getBrandsTableDatabase();
        brandsListener = fillCategory(brandsTableRef, "Featured brands", "featured_brand_cat", 0);

        String user_id = FirebaseAuth.getInstance().getCurrentUser().getUid();
        mySSRTableRef = FirebaseConstants.getMyCreatedSSRTableDatabase(user_id, countryCode);
        mySSRListener = fillCategory(mySSRTableRef, "My SSRs", "my_ssr_cat", 1);

        ssrTableRef = FirebaseConstants.getSSRTableDatabase().child("allSsr").child(countryCode);
        ssrListener = fillCategory(ssrTableRef, "SSRs in your country", "ssr_cat", 2);

        return rootView;
    }

    /**
     * Adds the category at its position and refills its list from ref on every change.
     */
    private ValueEventListener fillCategory(DatabaseReference ref, String cat_title, String category, final int position) {
        final List<BrandsItem> brandsItems = new ArrayList<>();
        brandsMainAdapter.addCategory(new BrandsCategory(cat_title, brandsItems, category), position);
        brandsMainAdapter.notifyItemInserted(position);
        return ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                brandsItems.clear();
                for (DataSnapshot itemSnapshot : dataSnapshot.getChildren()) {
                    brandsItems.add(itemSnapshot.getValue(BrandsItem.class));
                }
                brandsMainAdapter.notifyItemChanged(position);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        brandsTableRef.removeEventListener(brandsListener);
        mySSRTableRef.removeEventListener(mySSRListener);
        ssrTableRef.removeEventListener(ssrListener);
    }

    @Override
    public void loadAddSSRListenerActivity() {
        startActivity(new Intent(getActivity(), CreateSSRActivity.class));
    }
}
