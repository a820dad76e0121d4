/*
 * Stand-in for SubscribeOptions of the Nearby Messages API: the radio takes every strategy alike.
 */
package com.google.android.gms.nearby.messages;

public class SubscribeOptions {
    public static class Builder {
        public Builder setStrategy(Strategy strategy) {
            return this;
        }

        public SubscribeOptions build() {
            return new SubscribeOptions();
        }
    }
}
