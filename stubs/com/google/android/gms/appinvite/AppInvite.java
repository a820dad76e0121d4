/*
 * Stand-in for AppInvite of Google Play services: the API name a GoogleApiClient is built with.
 */
package com.google.android.gms.appinvite;

import com.google.android.gms.common.api.Api;

public final class AppInvite {
    public static final Api API = new Api();
}
