/*
 * Subclasses TextInputLayout only to hand the context and XML attributes to it; it adds no
 * behaviour of its own.
 */
package com.selnorix.ui.utils;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;

public class CustomTextInputLayout extends TextInputLayout {

    public CustomTextInputLayout(Context context) {
        super(context);
    }

    public CustomTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
