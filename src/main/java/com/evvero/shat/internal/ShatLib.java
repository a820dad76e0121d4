/*
 * Loads the native library named App on construction and exposes two native getters.
 */
package com.evvero.shat.internal;

public class ShatLib {

    public ShatLib() {
        System.loadLibrary("App");
    }

    public native byte[] getRealmPass();

    public native String getPrefPass();

}
