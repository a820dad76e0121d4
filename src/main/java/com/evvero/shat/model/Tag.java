/*
 * Defines integer tag codes and maps them to display data: getDisplay lists the selectable codes
 * and getTagIcon turns a code into its drawable. The two must stay in step, because a code added
 * to the list without a matching switch case falls back to the generic hashtag icon.
 */
package com.evvero.shat.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.evvero.shat.R;

import java.util.ArrayList;

public class Tag {

    /**
     * Codes are plain ints, so any int can be passed where a tag is expected; NONE is the only
     * code left out of getDisplay and, like any unknown value, gets the default icon.
     */
    public final static int
            NONE            = 0,
            POKEMON         = 1,
            ANGRY           = 2,
            BORED           = 3,
            HAPPY           = 4,
            ILL             = 5,
            QUIET           = 6,
            SAD             = 7,
            SECRET          = 8,
            FOOD            = 9,
            ALCOHOL         = 10,
            TRAIN           = 11,
            MUSIC           = 12,
            PUZZLE          = 13,
            SONG            = 14,
            WORK            = 15;

    /**
     * Return a list of available tags for display
     * @return ArrayList<Integer>
     * */
    public static ArrayList<Integer> getDisplay() {
        // A new list is built on every call, so a caller may change it without affecting other
        // callers; the list order follows the codes 1 through 15 in ascending order.
        ArrayList<Integer> tags = new ArrayList<>();

        tags.add(POKEMON);
        tags.add(ANGRY);
        tags.add(BORED);
        tags.add(HAPPY);
        tags.add(ILL);
        tags.add(QUIET);
        tags.add(SAD);
        tags.add(SECRET);
        tags.add(FOOD);
        tags.add(ALCOHOL);
        tags.add(TRAIN);
        tags.add(MUSIC);
        tags.add(PUZZLE);
        tags.add(SONG);
        tags.add(WORK);

        return tags;
    }

    /**
     * Return icon of respective tag
     * @param context Context
     * @param tag int
     * @return Drawable
     * */
    public static Drawable getTagIcon(Context context, int tag) {
        Drawable icon;

        // Each case loads its drawable through ContextCompat with the caller's context; ALCOHOL
        // uses the glass drawable and POKEMON the pokeball one, so drawable names need not match
        // constant names.
        switch (tag) {
            case POKEMON:
                icon = ContextCompat.getDrawable(context, R.drawable.ic_pokeball);
                break;
            case ANGRY:
                icon = ContextCompat.getDrawable(context, R.drawable.tag_angry);
                break;
            case BORED:
                icon = ContextCompat.getDrawable(context, R.drawable.tag_bored);
                break;
            case HAPPY:
                icon = ContextCompat.getDrawable(context, R.drawable.tag_happy);
                break;
            case ILL:
                icon = ContextCompat.getDrawable(context, R.drawable.tag_ill);
                break;
            case QUIET:
                icon = ContextCompat.getDrawable(context, R.drawable.tag_quiet);
                break;
            case SAD:
                icon = ContextCompat.getDrawable(context, R.drawable.tag_sad);
                break;
            case SECRET:
                icon = ContextCompat.getDrawable(context, R.drawable.tag_secret);
                break;
            case FOOD:
                icon = ContextCompat.getDrawable(context, R.drawable.tag_food);
                break;
            case ALCOHOL:
                icon = ContextCompat.getDrawable(context, R.drawable.tag_glass);
                break;
            case TRAIN:
                icon = ContextCompat.getDrawable(context, R.drawable.tag_train);
                break;
            case MUSIC:
                icon = ContextCompat.getDrawable(context, R.drawable.tag_music);
                break;
            case PUZZLE:
                icon = ContextCompat.getDrawable(context, R.drawable.tag_puzzle);
                break;
            case SONG:
                icon = ContextCompat.getDrawable(context, R.drawable.tag_song);
                break;
            case WORK:
                icon = ContextCompat.getDrawable(context, R.drawable.tag_work);
                break;
            // Reached by NONE and by any value outside 1 to 15; for example getTagIcon(ctx, 99)
            // returns the hashtag drawable rather than null.
            default:
                icon = ContextCompat.getDrawable(context, R.drawable.ic_hashtag);
        }

        return icon;
    }
}
