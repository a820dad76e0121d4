/*
 * Stand-in for Api of Google Play services: names an API that a GoogleApiClient is built with.
 */
package com.google.android.gms.common.api;

public final class Api {
}
