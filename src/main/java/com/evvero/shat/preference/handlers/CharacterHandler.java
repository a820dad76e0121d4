/*
 * Builds a Character from the user's values in a Cogwheel store, passing an empty name and zeros
 * as the defaults for each read, and returns null when no store is given.
 */
package com.evvero.shat.preference.handlers;

import android.util.Log;

import com.evvero.shat.model.Character;
import com.evvero.shat.preference.Cogwheel;
import com.evvero.shat.preference.Preferences;

public class CharacterHandler {

    public static Character getUserCharacter(Cogwheel pref) {
        Character user;
        if(pref == null) {
            user = null;
        } else {
            Log.e("TEST11x", String.valueOf(pref.get(Preferences.CHARACTER_EFFECT_NAME,0)));
            // Arguments go to the Character constructor in this order: name, avatar, effect name,
            // effect avatar, nametag, grade, then level.
            user =  new Character(pref.get(Preferences.CHARACTER_NAME,""),pref.get(Preferences.CHARACTER_AVATAR,0),
                    pref.get(Preferences.CHARACTER_EFFECT_NAME,0),pref.get(Preferences.CHARACTER_EFFECT_AVATAR,0),pref.get(Preferences.CHARACTER_NAMETAG,0),
                    pref.get(Preferences.USER_GRADE,0),pref.get(Preferences.USER_LEVEL,0));
        }
        return user;
    }

}
