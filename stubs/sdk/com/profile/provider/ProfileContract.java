// Stand-in for the account app's ProfileContract: the address of the profile provider (authority
// com.profile.provider); the provider comes with the account service stand-in.
package com.profile.provider;

import android.net.Uri;

public final class ProfileContract {
    public static final Uri CONTENT_URI = Uri.parse("content://com.profile.provider/profile");

    private ProfileContract() {
    }
}
