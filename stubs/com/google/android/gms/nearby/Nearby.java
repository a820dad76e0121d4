/*
 * Stand-in for Nearby of Google Play services: the Messages API, served by the radio in Messages.
 */
package com.google.android.gms.nearby;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.nearby.messages.Messages;

public final class Nearby {
    public static final Api MESSAGES_API = new Api();
    public static final Messages Messages = new Messages();
}
