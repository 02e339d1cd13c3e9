package com.selnorix.ui.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class ImagePicker {

    private static final String TAG = "ImagePicker";

    // The Uri of the image that the gallery or the camera returned, or null.
    public static Uri getImageFromResult(Context context, int requestCode, int resultCode, Intent imageReturnedIntent) {
        Log.d(TAG, "getImageFromResult, requestCode: " + requestCode + ", resultCode: " + resultCode);
        if (resultCode != Activity.RESULT_OK || imageReturnedIntent == null) {
            return null;
        }
        return imageReturnedIntent.getData();
    }
}
