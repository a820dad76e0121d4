/*
 * Holds the file name and key strings under which Cogwheel stores values in its encrypted
 * preference file. Each constant is only a key, so changing a string loses access to data saved
 * under the old one.
 */
package com.evvero.shat.preference;

/** identifiers for preference values */
public class Preferences {

    /**
     * Every key string must stay unique, since two constants with the same string would read and
     * overwrite one stored slot; ANIMATION_ENABLED, for example, is read as a Boolean that
     * defaults to true.
     */
    public static final String
            PREFERENCE_FILE_NAME        = "l01Olaser.xml",

            /* preference key for stored keys */
            keys                        = "lukuro",

            /** on-off switches */
            ANIMATION_ENABLED           = "enoa",
            AUTO_UPDATE_ENABLED         = "updated",
            PUBLIC_CHAT_ENABLED         = "inisara",

            /* RPG-like statistics */
            USER_COINS                  = "okan",
            USER_EXP                    = "lishi",
            USER_LEVEL                  = "rooma",
            USER_GRADE                  = "gaurda",

            /* character & personalization*/
            CHARACTER_NAME              = "namae",
            CHARACTER_AVATAR            = "avdianxin",
            CHARACTER_EFFECT_AVATAR     = "avdiff",
            CHARACTER_EFFECT_NAME       = "namaeff",
            CHARACTER_NAMETAG           = "namaego",
            CARD_UNLOCKED               = "unlala",
            ROOM_EFFECT                 = "kusem",

            /** chat message counters */
            MESSAGE_SENT                = "sent",
            MESSAGE_RECEIVED            = "recved";
}
