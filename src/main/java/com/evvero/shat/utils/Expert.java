/*
 * Tracks the user's experience points and level in a Cogwheel store. Increment adds XP and raises
 * the level each time the stored XP reaches the current level's ceiling, carrying the excess over.
 * GetExpFractionated reports progress toward the next level as a fraction of that ceiling.
 * Ceilings grow in steps with level.
 */
package com.evvero.shat.utils;

import com.evvero.shat.preference.Cogwheel;
import com.evvero.shat.preference.Preferences;

public class Expert {

    public static float getExpFractionated(Cogwheel pref) {
        // Example: 250 XP at level 150 gives 250 / 500 = 0.5.
        return pref.get(Preferences.USER_EXP,0L).floatValue()/
                getMaxCeiling(pref.get(Preferences.USER_LEVEL,1));
    }

    public static void singleIncrement(Cogwheel pref) {
        increment(pref,1);
    }

    public static void increment(Cogwheel pref, long XP) {
        long lvl = pref.get(Preferences.USER_LEVEL, 1);
        // At level 1000 or above, the added XP is dropped.
        if(lvl<1000) {
            isIncrementable(pref,lvl,XP);
        }
    }

    // Levels up while the stored XP reaches the ceiling of the current level
    public static boolean isIncrementable(Cogwheel pref, long level,long XP) {
        boolean ret;
        if(pref.get(Preferences.USER_EXP,0L) + XP>=getMaxCeiling(level)) {
            // Example: level 99, 90 XP, adding 30 gives 120 ≥ 100, so XP becomes 20 and level 100.
            pref.save(Preferences.USER_EXP, (pref.get(Preferences.USER_EXP, 0L) + XP) - getMaxCeiling(level));
            pref.save(Preferences.USER_LEVEL,1+level);
        } else {
            pref.save(Preferences.USER_EXP, pref.get(Preferences.USER_EXP, 0L) + XP);
        }
        if(pref.get(Preferences.USER_EXP,0L)>=getMaxCeiling(
                pref.get(Preferences.USER_LEVEL,1))) {
            // Recurses with 0 added XP to spend any surplus that still covers the new level's
            // ceiling.
            ret = isIncrementable(pref,pref.get(Preferences.USER_LEVEL,1),0L);
        } else {ret = false;}
        return ret;
    }

    public static long getMaxCeiling(long level) {
        // Ceiling is 100 below level 100, 500 below 300, 1000 below 500, 5000 below 700, and 10000
        // from there on.
        return (level<100)?100:(level<300)?500:(level<500)?1000:(level<700)?5000:10000;
    }

}
