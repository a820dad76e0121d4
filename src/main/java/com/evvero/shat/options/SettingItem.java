/*
 * Holds the data for one settings row: an optional icon, a title, an enabled state and the
 * isNotUsed flag. The two constructors differ only in taking the title as a string resource id or
 * as finished text.
 */
package com.evvero.shat.options;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;

public class SettingItem {

    public String title;
    public Drawable icon;
    public boolean isEnabled;

    /*
    * isNotUsed is a flag that represents views that is not
    * needed in ListView, such as Separators, Subtitles...
    */
    public boolean isNotUsed;

    /**
     * drawable is a boxed Integer, so null can mean no icon; the title resource is resolved right
     * away with the given context.
     */
    public SettingItem(Context context, @DrawableRes Integer drawable, @StringRes int title, boolean enable, boolean not_used) {

        if (drawable == null) {
            icon = null;
        } else {
            icon = ContextCompat.getDrawable(context, drawable);
        }

        this.title = context.getString(title);
        this.isEnabled = enable;
        this.isNotUsed = not_used;
    }

    /** Overloads initializer with String object */
    public SettingItem(Context context, @DrawableRes Integer drawable, String title, boolean enable, boolean not_used) {

        if (drawable == null) {
            icon = null;
        } else {
            icon = ContextCompat.getDrawable(context, drawable);
        }

        // The text is stored as given, which suits titles built at runtime, such as the formatted
        // version string.
        this.title = title;
        this.isEnabled = enable;
        this.isNotUsed = not_used;
    }
}
