package com.evvero.shat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.messages.Message;
import com.google.android.gms.nearby.messages.MessageListener;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A peer phone: a second client of the Nearby stand-in, which publishes packets and keeps those it finds. */
public class Peer extends MessageListener {

    public final GoogleApiClient client = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication())
            .addApi(Nearby.MESSAGES_API).build();
    /** The packets found and not lost yet, in order. */
    public final List<String> found = new ArrayList<>();

    public Peer() {
        Nearby.Messages.subscribe(client, this, null);
    }

    /** Publishes a packet, written as com.evvero.shat.model.Message.getUnparsed writes it. */
    public Message publish(String packet) {
        Message message = new Message(packet.getBytes());
        Nearby.Messages.publish(client, message);
        return message;
    }

    @Override
    public void onFound(Message message) {
        found.add(new String(message.getContent()));
    }

    @Override
    public void onLost(Message message) {
        found.remove(new String(message.getContent()));
    }
}
