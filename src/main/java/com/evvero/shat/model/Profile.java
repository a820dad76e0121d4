/*
 * Defines integer profile image codes and maps each code to a drawable resource. Boy codes run
 * from 0 to 22 and girl codes from 30 to 52, which leaves 23 to 29 unassigned. getMaleList and
 * getFemaleList return each group in ascending order. getDrawable resolves a code to its image and
 * falls back to the first boy image for any code outside both groups.
 */
package com.evvero.shat.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.evvero.shat.R;

import java.util.ArrayList;
import java.util.List;

public class Profile {
    /**
     * Boy codes are consecutive from 0, so each code equals its index in getMaleList.
     */
    public static final int BOY_0 = 0;
    public static final int BOY_1 = 1;
    public static final int BOY_2 = 2;
    public static final int BOY_3 = 3;
    public static final int BOY_4 = 4;
    public static final int BOY_5 = 5;
    public static final int BOY_6 = 6;
    public static final int BOY_7 = 7;
    public static final int BOY_8 = 8;
    public static final int BOY_9 = 9;
    public static final int BOY_10 = 10;
    public static final int BOY_11 = 11;
    public static final int BOY_12 = 12;
    public static final int BOY_13 = 13;
    public static final int BOY_14 = 14;
    public static final int BOY_15 = 15;
    public static final int BOY_16 = 16;
    public static final int BOY_17 = 17;
    public static final int BOY_18 = 18;
    public static final int BOY_19 = 19;
    public static final int BOY_20 = 20;
    public static final int BOY_21 = 21;
    public static final int BOY_22 = 22;

    /**
     * Girl codes start at 30 rather than 23, so a code's index in getFemaleList is the code minus
     * 30; GIRL_5 = 35, for example, sits at index 5.
     */
    public static final int GIRL_0 = 30;
    public static final int GIRL_1 = 31;
    public static final int GIRL_2 = 32;
    public static final int GIRL_3 = 33;
    public static final int GIRL_4 = 34;
    public static final int GIRL_5 = 35;
    public static final int GIRL_6 = 36;
    public static final int GIRL_7 = 37;
    public static final int GIRL_8 = 38;
    public static final int GIRL_9 = 39;
    public static final int GIRL_10 = 40;
    public static final int GIRL_11 = 41;
    public static final int GIRL_12 = 42;
    public static final int GIRL_13 = 43;
    public static final int GIRL_14 = 44;
    public static final int GIRL_15 = 45;
    public static final int GIRL_16 = 46;
    public static final int GIRL_17 = 47;
    public static final int GIRL_18 = 48;
    public static final int GIRL_19 = 49;
    public static final int GIRL_20 = 50;
    public static final int GIRL_21 = 51;
    public static final int GIRL_22 = 52;

    /**
     * Builds a new mutable list on each call, so a caller can change it without affecting later
     * calls; the list holds the 23 boy codes from 0 to 22 in order.
     */
    public static List<Integer> getMaleList() {

        List<Integer> items = new ArrayList<>();

        items.add(BOY_0);
        items.add(BOY_1);
        items.add(BOY_2);
        items.add(BOY_3);
        items.add(BOY_4);
        items.add(BOY_5);
        items.add(BOY_6);
        items.add(BOY_7);
        items.add(BOY_8);
        items.add(BOY_9);
        items.add(BOY_10);
        items.add(BOY_11);
        items.add(BOY_12);
        items.add(BOY_13);
        items.add(BOY_14);
        items.add(BOY_15);
        items.add(BOY_16);
        items.add(BOY_17);
        items.add(BOY_18);
        items.add(BOY_19);
        items.add(BOY_20);
        items.add(BOY_21);
        items.add(BOY_22);

        return items;

    }

    /**
     * Like getMaleList, returns a new list, here of the 23 girl codes from 30 to 52 in ascending
     * order.
     */
    public static List<Integer> getFemaleList() {

        List<Integer> items = new ArrayList<>();

        items.add(GIRL_0);
        items.add(GIRL_1);
        items.add(GIRL_2);
        items.add(GIRL_3);
        items.add(GIRL_4);
        items.add(GIRL_5);
        items.add(GIRL_6);
        items.add(GIRL_7);
        items.add(GIRL_8);
        items.add(GIRL_9);
        items.add(GIRL_10);
        items.add(GIRL_11);
        items.add(GIRL_12);
        items.add(GIRL_13);
        items.add(GIRL_14);
        items.add(GIRL_15);
        items.add(GIRL_16);
        items.add(GIRL_17);
        items.add(GIRL_18);
        items.add(GIRL_19);
        items.add(GIRL_20);
        items.add(GIRL_21);
        items.add(GIRL_22);

        return items;

    }

    /**
     * Loads the image through ContextCompat from the given context's resources. The switch covers
     * exactly the codes in the two lists, and any other value, such as 23 or -1, falls through to
     * the default.
     */
    public static Drawable getDrawable(Context context, int profile) {
        Drawable drawable;

        switch (profile) {
            // Code 0 uses the resource named boy, with no number suffix; codes 1 to 22 use boy_1
            // to boy_22.
            case BOY_0:
                drawable = ContextCompat.getDrawable(context, R.drawable.boy);
                break;
            case BOY_1:
                drawable = ContextCompat.getDrawable(context, R.drawable.boy_1);
                break;
            case BOY_2:
                drawable = ContextCompat.getDrawable(context, R.drawable.boy_2);
                break;
            case BOY_3:
                drawable = ContextCompat.getDrawable(context, R.drawable.boy_3);
                break;
            case BOY_4:
                drawable = ContextCompat.getDrawable(context, R.drawable.boy_4);
                break;
            case BOY_5:
                drawable = ContextCompat.getDrawable(context, R.drawable.boy_5);
                break;
            case BOY_6:
                drawable = ContextCompat.getDrawable(context, R.drawable.boy_6);
                break;
            case BOY_7:
                drawable = ContextCompat.getDrawable(context, R.drawable.boy_7);
                break;
            case BOY_8:
                drawable = ContextCompat.getDrawable(context, R.drawable.boy_8);
                break;
            case BOY_9:
                drawable = ContextCompat.getDrawable(context, R.drawable.boy_9);
                break;
            case BOY_10:
                drawable = ContextCompat.getDrawable(context, R.drawable.boy_10);
                break;
            case BOY_11:
                drawable = ContextCompat.getDrawable(context, R.drawable.boy_11);
                break;
            case BOY_12:
                drawable = ContextCompat.getDrawable(context, R.drawable.boy_12);
                break;
            case BOY_13:
                drawable = ContextCompat.getDrawable(context, R.drawable.boy_13);
                break;
            case BOY_14:
                drawable = ContextCompat.getDrawable(context, R.drawable.boy_14);
                break;
            case BOY_15:
                drawable = ContextCompat.getDrawable(context, R.drawable.boy_15);
                break;
            case BOY_16:
                drawable = ContextCompat.getDrawable(context, R.drawable.boy_16);
                break;
            case BOY_17:
                drawable = ContextCompat.getDrawable(context, R.drawable.boy_17);
                break;
            case BOY_18:
                drawable = ContextCompat.getDrawable(context, R.drawable.boy_18);
                break;
            case BOY_19:
                drawable = ContextCompat.getDrawable(context, R.drawable.boy_19);
                break;
            case BOY_20:
                drawable = ContextCompat.getDrawable(context, R.drawable.boy_20);
                break;
            case BOY_21:
                drawable = ContextCompat.getDrawable(context, R.drawable.boy_21);
                break;
            case BOY_22:
                drawable = ContextCompat.getDrawable(context, R.drawable.boy_22);
                break;
            // Code 30 uses the resource named girl; codes 31 to 52 use girl_1 to girl_22, so each
            // suffix is the code minus 30.
            case GIRL_0:
                drawable = ContextCompat.getDrawable(context, R.drawable.girl);
                break;
            case GIRL_1:
                drawable = ContextCompat.getDrawable(context, R.drawable.girl_1);
                break;
            case GIRL_2:
                drawable = ContextCompat.getDrawable(context, R.drawable.girl_2);
                break;
            case GIRL_3:
                drawable = ContextCompat.getDrawable(context, R.drawable.girl_3);
                break;
            case GIRL_4:
                drawable = ContextCompat.getDrawable(context, R.drawable.girl_4);
                break;
            case GIRL_5:
                drawable = ContextCompat.getDrawable(context, R.drawable.girl_5);
                break;
            case GIRL_6:
                drawable = ContextCompat.getDrawable(context, R.drawable.girl_6);
                break;
            case GIRL_7:
                drawable = ContextCompat.getDrawable(context, R.drawable.girl_7);
                break;
            case GIRL_8:
                drawable = ContextCompat.getDrawable(context, R.drawable.girl_8);
                break;
            case GIRL_9:
                drawable = ContextCompat.getDrawable(context, R.drawable.girl_9);
                break;
            case GIRL_10:
                drawable = ContextCompat.getDrawable(context, R.drawable.girl_10);
                break;
            case GIRL_11:
                drawable = ContextCompat.getDrawable(context, R.drawable.girl_11);
                break;
            case GIRL_12:
                drawable = ContextCompat.getDrawable(context, R.drawable.girl_12);
                break;
            case GIRL_13:
                drawable = ContextCompat.getDrawable(context, R.drawable.girl_13);
                break;
            case GIRL_14:
                drawable = ContextCompat.getDrawable(context, R.drawable.girl_14);
                break;
            case GIRL_15:
                drawable = ContextCompat.getDrawable(context, R.drawable.girl_15);
                break;
            case GIRL_16:
                drawable = ContextCompat.getDrawable(context, R.drawable.girl_16);
                break;
            case GIRL_17:
                drawable = ContextCompat.getDrawable(context, R.drawable.girl_17);
                break;
            case GIRL_18:
                drawable = ContextCompat.getDrawable(context, R.drawable.girl_18);
                break;
            case GIRL_19:
                drawable = ContextCompat.getDrawable(context, R.drawable.girl_19);
                break;
            case GIRL_20:
                drawable = ContextCompat.getDrawable(context, R.drawable.girl_20);
                break;
            case GIRL_21:
                drawable = ContextCompat.getDrawable(context, R.drawable.girl_21);
                break;
            case GIRL_22:
                drawable = ContextCompat.getDrawable(context, R.drawable.girl_22);
                break;
            // Unknown codes get the same image as BOY_0.
            default:
                drawable = ContextCompat.getDrawable(context, R.drawable.boy);
                break;
        }

        return drawable;
    }

}
