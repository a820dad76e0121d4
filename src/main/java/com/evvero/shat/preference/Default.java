/*
 * Starting values, limits and costs as constants; the coin-related values are long, so passing
 * them to Cogwheel.increment or decrement selects the long overloads.
 */
package com.evvero.shat.preference;

public class Default {

    public static final int
            MAX_KEY_LENGTH      = 12,
            STARTING_LEVEL      = 1,
            STARTING_CARD_UNLOCKED = 1,
            MAX_CARD_AVAILABLE  = 3,
            STARTING_GRADE      = 1;

    public static final long
            STARTING_COIN       = 50,
            COST_EDIT_PROFILE   = 100,
            COST_UNLOCK_CARD_SLOT = 100,
            COST_INVISIBILITY   = 15;
}
