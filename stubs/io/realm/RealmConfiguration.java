/*
 * Stand-in for Realm's RealmConfiguration: names the store (the file default.realm in the app's
 * files folder, as Realm would) and takes its encryption key.
 */
package io.realm;

import android.content.Context;

import java.io.File;

public class RealmConfiguration {
    final String path;

    RealmConfiguration(String path) {
        this.path = path;
    }

    public static class Builder {
        private final String path;

        public Builder(Context context) {
            path = new File(context.getFilesDir(), "default.realm").getPath();
        }

        // Realm encrypts with a 64-byte key; the store kept in memory has nothing to encrypt.
        public Builder encryptionKey(byte[] key) {
            if (key.length != 64) {
                throw new IllegalArgumentException("The key must be 64 bytes, not " + key.length);
            }
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(path);
        }
    }
}
