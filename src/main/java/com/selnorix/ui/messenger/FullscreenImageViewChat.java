/*
 * Shows one chat image full screen in a zoomable SubsamplingScaleImageView. setValues, run on
 * every onResume, builds a file name from the chatRef and timestamp extras. When that file exists
 * in the chat images folder it is loaded from disk. Otherwise urlPhotoClick is downloaded with
 * Picasso under a progress dialog and the bitmap is saved under that name, so the next open finds
 * the local copy. Each load assigns its target to mTarget.
 */
package com.selnorix.ui.messenger;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.selnorix.R;
import com.selnorix.ui.utils.Common;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;

public class FullscreenImageViewChat extends AppCompatActivity {

    private String TAG = FullscreenImageViewChat.class.getSimpleName();

    private SubsamplingScaleImageView touchImageView;
    private TextView mUsertv;

    /**
     * Created in onCreate, shown only by the remote load's onPrepareLoad and dismissed by its
     * success or failure callback.
     */
    private ProgressDialog mProgressDialog;
    // Picasso holds its target weakly: this keeps it until the image arrives.
    private Target mTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_image_view_chat);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // setSupportActionBar just ran, so the action bar is present; the built-in title is hidden
        // and the up arrow shown, which onOptionsItemSelected handles.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        touchImageView = (SubsamplingScaleImageView)findViewById(R.id.touchImageView);
        mUsertv = (TextView)findViewById(R.id.toolbar_title);
        mProgressDialog = new ProgressDialog(this);
    }

    private void setValues() {
        String chatRef = getIntent().getStringExtra("chatRef");
        String timestamp = getIntent().getStringExtra("timestamp");
        getIntent().getStringExtra("nameUser");
        String urlPhotoClick = getIntent().getStringExtra("urlPhotoClick");

        mUsertv.setText("");

        // Java concatenation turns a missing extra into "null", so chatRef abc and timestamp 123
        // give abc-123- plus the fixed suffix, while absent extras give null-null- plus the
        // suffix.
        final String imageName = chatRef+"-"+timestamp+"-_selnorix_user.jpg";

        File file = new File(Common.getChatImagesPath() + "/" + imageName);
        final Uri uri = Uri.fromFile(file);
        // The file's presence alone picks the source; an existing file is never refreshed from the
        // URL.
        if(!file.exists()){
            //Here the image is loaded from the url via Picasso
            Picasso.with(FullscreenImageViewChat.this)
                    .load(urlPhotoClick)
                    .into(mTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            mProgressDialog.dismiss();
                            // A recycled bitmap is not shown, but it is still passed to the save
                            // call after this check.
                            if (!bitmap.isRecycled()) {

                                touchImageView.setImage(ImageSource.bitmap(bitmap));
                            }
                            //save image to local storage
                            Common.saveImageToSelnorixDirForReceivedImages(bitmap, imageName);
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                            // Failure logs, shows a long toast and closes the progress dialog,
                            // leaving the image empty.
                            Log.e(TAG, "Image loading failed ");
                            Toast.makeText(FullscreenImageViewChat.this, "Image loading failed", Toast.LENGTH_LONG).show();
                            mProgressDialog.dismiss();
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                            // The dialog opened here is closed by both onBitmapLoaded and
                            // onBitmapFailed above.
                            mProgressDialog.setMessage("Loading image...");
                            mProgressDialog.show();
                        }
                    });
        }else {
            //Here the image is loaded via Picasso from the locally stored file
            Picasso.with(FullscreenImageViewChat.this)
                    .load(uri)
                    .into(mTarget = new Target() {
                        // The local load shows no progress dialog, and its failure and prepare
                        // callbacks do nothing.
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            touchImageView.setImage(ImageSource.bitmap(bitmap));

                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {

                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    });
        }

    }

    /**
     * Loading from onResume, after onCreate has bound the views, reloads the image each time the
     * activity returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setValues();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home routes through onBackPressed, which closes the activity.
        if(item.getItemId()==android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
