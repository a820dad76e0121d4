/*
 * Stand-in for Message of the Nearby Messages API: the bytes one client puts on the air.
 */
package com.google.android.gms.nearby.messages;

public class Message {
    private final byte[] content;

    public Message(byte[] content) {
        this.content = content;
    }

    public byte[] getContent() {
        return content;
    }
}
