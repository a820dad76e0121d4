/*
 * Maps scent codes 1 to 50 to drawable resources in a static table that is filled once when the
 * class loads. getDrawable looks a code up in that table. getAdapter lists the codes by counting
 * from 1 up to the table size.
 */
package com.evvero.shat.model;

import android.support.annotation.DrawableRes;

import com.evvero.shat.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Scent {
    /**
     * Public and mutable. getAdapter assumes the keys are exactly 1 to size with no gaps, so a key
     * added out of sequence makes the two disagree.
     */
    public static final HashMap<Integer, Integer> scents = new HashMap<>();

    static {
        // Keys start at 1, not 0.
        scents.put(1, R.drawable.scent_angry_1);
        scents.put(2, R.drawable.scent_angry_2);
        scents.put(3, R.drawable.scent_angry_3);
        scents.put(4, R.drawable.scent_bored_1);
        scents.put(5, R.drawable.scent_bored_2);
        scents.put(6, R.drawable.scent_cry);
        scents.put(7, R.drawable.scent_dead_1);
        scents.put(8, R.drawable.scent_dead_2);
        scents.put(9, R.drawable.scent_giddy);
        scents.put(10, R.drawable.scent_goof_1);
        scents.put(11, R.drawable.scent_goof_2);
        scents.put(12, R.drawable.scent_goof_3);
        scents.put(13, R.drawable.scent_goof_4);
        scents.put(14, R.drawable.scent_happy_1);
        scents.put(15, R.drawable.scent_happy_2);
        scents.put(16, R.drawable.scent_happy_3);
        scents.put(17, R.drawable.scent_happy_4);
        scents.put(18, R.drawable.scent_happy_5);
        scents.put(19, R.drawable.scent_happy_6);
        scents.put(20, R.drawable.scent_happy_7);
        scents.put(21, R.drawable.scent_looking_1);
        scents.put(22, R.drawable.scent_looking_2);
        scents.put(23, R.drawable.scent_looking_3);
        scents.put(24, R.drawable.scent_nerd);
        scents.put(25, R.drawable.scent_pirate_1);
        scents.put(26, R.drawable.scent_pirate_2);
        scents.put(27, R.drawable.scent_pirate_3);
        scents.put(28, R.drawable.scent_pirate_4);
        scents.put(29, R.drawable.scent_pirate_5);
        scents.put(30, R.drawable.scent_sad_1);
        scents.put(31, R.drawable.scent_sad_2);
        scents.put(32, R.drawable.scent_sad_3);
        scents.put(33, R.drawable.scent_sad_4);
        scents.put(34, R.drawable.scent_sad_5);
        scents.put(35, R.drawable.scent_sad_6);
        scents.put(36, R.drawable.scent_sad_7);
        scents.put(37, R.drawable.scent_sad_8);
        scents.put(38, R.drawable.scent_sad_9);
        scents.put(39, R.drawable.scent_sad_10);
        scents.put(40, R.drawable.scent_sad_11);
        scents.put(41, R.drawable.scent_sad_12);
        scents.put(42, R.drawable.scent_sad_13);
        scents.put(43, R.drawable.scent_sad_14);
        scents.put(44, R.drawable.scent_sad_15);
        scents.put(45, R.drawable.scent_shock_1);
        scents.put(46, R.drawable.scent_shock_2);
        scents.put(47, R.drawable.scent_shock_3);
        scents.put(48, R.drawable.scent_shock_4);
        scents.put(49, R.drawable.scent_thinking);
        scents.put(50, R.drawable.scent_wink);
    }

    @DrawableRes
    public static int getDrawable(int position) {
        return scents.get(position);
    }

    /**
     * Returns a new list of the codes 1 to scents.size(). With the 50 entries above this is [1, 2,
     * ..., 50], and each code works with getDrawable.
     */
    public static ArrayList<Integer> getAdapter() {
        ArrayList<Integer> scentsAdapter = new ArrayList<>();

        for (int index = 0; index < scents.size(); index++) {
            scentsAdapter.add(index + 1);
        }

        return scentsAdapter;
    }

}
