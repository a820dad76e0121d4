/*
 * Stand-in for the Nearby Messages API of Google Play services: one radio shared by every
 * GoogleApiClient of the process. A message one client publishes is found by every other client
 * that is subscribed or subscribes later, at a distance of 2 m; unpublished, it is lost for them.
 * A client never finds its own message. Callbacks and results come on the main looper.
 */
package com.google.android.gms.nearby.messages;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.LinkedHashMap;
import java.util.Map;

public class Messages {
    private static final Distance NEAR = new Distance(2.0);

    private final Map<Message, GoogleApiClient> published = new LinkedHashMap<>();
    private final Map<MessageListener, GoogleApiClient> subscribed = new LinkedHashMap<>();
    private Context process;

    public PendingResult<Status> subscribe(GoogleApiClient client, MessageListener listener, SubscribeOptions options) {
        tune(client);
        subscribed.put(listener, client);
        for (Map.Entry<Message, GoogleApiClient> e : published.entrySet()) {
            if (e.getValue() != client) {
                found(listener, e.getKey());
            }
        }
        return done();
    }

    public PendingResult<Status> unsubscribe(GoogleApiClient client, MessageListener listener) {
        tune(client);
        subscribed.remove(listener);
        return done();
    }

    public PendingResult<Status> publish(GoogleApiClient client, Message message) {
        tune(client);
        published.put(message, client);
        for (Map.Entry<MessageListener, GoogleApiClient> e : subscribed.entrySet()) {
            if (e.getValue() != client) {
                found(e.getKey(), message);
            }
        }
        return done();
    }

    public PendingResult<Status> unpublish(GoogleApiClient client, Message message) {
        tune(client);
        if (published.remove(message) != null) {
            for (Map.Entry<MessageListener, GoogleApiClient> e : subscribed.entrySet()) {
                if (e.getValue() != client) {
                    post(e.getKey(), () -> e.getKey().onLost(message));
                }
            }
        }
        return done();
    }

    // A new Application is a new process (Robolectric makes one for each test): its air starts empty.
    private void tune(GoogleApiClient client) {
        Context app = client.getContext().getApplicationContext();
        if (app != process) {
            published.clear();
            subscribed.clear();
            process = app;
        }
    }

    private void found(MessageListener listener, Message message) {
        post(listener, () -> {
            listener.onFound(message);
            listener.onDistanceChanged(message, NEAR);
        });
    }

    // Delivered only while the listener is still subscribed.
    private void post(MessageListener listener, Runnable delivery) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (subscribed.containsKey(listener)) {
                delivery.run();
            }
        });
    }

    private static PendingResult<Status> done() {
        return new PendingResult<>(new Status(true));
    }
}
