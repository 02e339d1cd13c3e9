/*
 * Shows one locally stored image full screen, loading the file whose path comes in the launching
 * intent into a zoomable TouchImageView through Picasso.
 */
package com.selnorix.ui.profile;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selnorix.FireChatHelper.ExtraIntent;
import com.selnorix.R;
import com.selnorix.ui.utils.views.TouchImageView;
import com.squareup.picasso.Picasso;

import java.io.File;

public class ProfileImagesFullScreen extends AppCompatActivity {

  String imagePath;

  @BindView(R.id.image_view)
  TouchImageView imageView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_profile_images_full_screen);
    ButterKnife.bind(this);
    // When the extra is missing, imagePath is null and new File(null) below throws a
    // NullPointerException.
    imagePath = getIntent().getStringExtra(ExtraIntent.EXTRA_PROFILE_IMAGES_PATH);

    File imageFile = new File(imagePath);

    Picasso.with(this)
      .load(imageFile)
      .into(imageView);
  }
}
