/*
 * Integer codes for room effects, numbered from zero.
 */
package com.evvero.shat.model;

public class Effect {
    // Effect Title
    public static final int ROOM_SNOW = 0;
    public static final int ROOM_SAKURA = 1;
}
