package com.selnorix.ui.fragments.Brands.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnorix.R;
import com.selnorix.data.model.BrandsItem;
import com.squareup.picasso.Picasso;

/**
 * Shows the fields of the featured brand passed in BRANDS_ITEM.
 */
public class BrandsDetail extends AppCompatActivity {

    public static final String BRANDS_ITEM = "BRANDS_ITEM";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brands_detail);

        BrandsItem brandsItem = (BrandsItem) getIntent().getSerializableExtra(BRANDS_ITEM);

        Picasso.with(this)
                .load(brandsItem.logo)
                .placeholder(R.drawable.selnorix_image_place_holder_small)
                .into((ImageView) findViewById(R.id.brand_logo));
        ((TextView) findViewById(R.id.brand_name)).setText(brandsItem.brand);
        ((TextView) findViewById(R.id.brand_address)).setText(brandsItem.address);
        ((TextView) findViewById(R.id.brand_contact)).setText(brandsItem.contact);
        ((TextView) findViewById(R.id.brand_days)).setText(brandsItem.days);
        ((TextView) findViewById(R.id.brand_hours)).setText(brandsItem.hours);
        ((TextView) findViewById(R.id.brand_startdate)).setText(brandsItem.startdate);
        ((TextView) findViewById(R.id.brand_enddate)).setText(brandsItem.enddate);
        ((TextView) findViewById(R.id.brand_video_url)).setText(brandsItem.video_url);
    }
}
