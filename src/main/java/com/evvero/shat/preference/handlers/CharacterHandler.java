package com.evvero.shat.preference.handlers;

import android.util.Log;

import com.evvero.shat.model.Character;
import com.evvero.shat.preference.Cogwheel;

public class CharacterHandler {

    /**
     * Returns null when pref is null; keys that were never saved fall back to an empty name and
     * zero for every number.
     */
    public static Character getUserCharacter(Cogwheel pref) {
        Character user;
        if(pref == null) {
            user = null;
        } else {
            Log.e("TEST11x", String.valueOf(pref.get("namaeff",0)));
            user =  new Character(pref.get("namae",""),pref.get("avdianxin",0),
                    pref.get("namaeff",0),pref.get("avdiff",0),pref.get("namaego",0),
                    pref.get("gaurda",0),pref.get("rooma",0));
        }
        return user;
    }

}
