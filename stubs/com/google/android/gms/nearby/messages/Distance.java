/*
 * Stand-in for Distance of the Nearby Messages API: how far a found message's sender is.
 */
package com.google.android.gms.nearby.messages;

public class Distance {
    private final double meters;

    public Distance(double meters) {
        this.meters = meters;
    }

    public double getMeters() {
        return meters;
    }
}
