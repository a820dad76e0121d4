/*
 * Stand-in for Strategy of the Nearby Messages API: the one radio has only the default way to scan.
 */
package com.google.android.gms.nearby.messages;

public class Strategy {
    public static final Strategy DEFAULT = new Strategy();
}
