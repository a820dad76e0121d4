/*
 * Returns the coins left after paying a price, or 0 when the coins do not cover it.
 */
package com.evvero.shat.utils;

public class Coiner {

    public static long remainCoin(long coin, long price) {
        return (coin>=price)?coin-price:0;
    }

}
