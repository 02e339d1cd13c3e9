/*
 * Offers a static check that the device runs API level Honeycomb (11) or higher.
 */
package com.selnorix.ui.utils;

import android.content.Context;
import android.os.Build;

public class Utils {

    private Context mContext;

    public Utils(Context context) {
        this.mContext = context;
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
