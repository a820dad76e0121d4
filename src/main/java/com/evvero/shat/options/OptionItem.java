/*
 * Pairs a label and an icon for one option row; both are resolved once in the constructor, so the
 * context is needed only during construction.
 */
package com.evvero.shat.options;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;

public class OptionItem {

    public String label;
    public Drawable icon;

    public OptionItem(Context context, @DrawableRes int drawable, @StringRes int str) {

        icon = ContextCompat.getDrawable(context, drawable);
        label = context.getString(str);
    }
}
