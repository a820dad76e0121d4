/*
 * Stand-in for MessageListener of the Nearby Messages API: told of messages found, lost and their distance.
 */
package com.google.android.gms.nearby.messages;

public abstract class MessageListener {
    public void onFound(Message message) {
    }

    public void onLost(Message message) {
    }

    public void onDistanceChanged(Message message, Distance distance) {
    }
}
