/*
 * Stand-in for AppInviteInvitation of Google Play services: builds the invite Intent (action
 * com.google.android.gms.appinvite.INVITE, extras "title", "message", "image", "callToAction") and
 * reads the ids of the invitations sent (extra "ids") from the invite activity's result.
 */
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class AppInviteInvitation {
    public static String[] getInvitationIds(int resultCode, Intent data) {
        return resultCode == Activity.RESULT_OK ? data.getStringArrayExtra("ids") : new String[0];
    }

    public static class IntentBuilder {
        private final Intent intent = new Intent("com.google.android.gms.appinvite.INVITE");

        public IntentBuilder(CharSequence title) {
            intent.putExtra("title", title);
        }

        public IntentBuilder setMessage(CharSequence message) {
            intent.putExtra("message", message);
            return this;
        }

        public IntentBuilder setCustomImage(Uri image) {
            intent.putExtra("image", image);
            return this;
        }

        public IntentBuilder setCallToActionText(CharSequence text) {
            intent.putExtra("callToAction", text);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
