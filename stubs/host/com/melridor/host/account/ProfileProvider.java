// Part of the stand-in for the account service: the profile provider com.profile.provider.ProfileContract that the
// app's UserProfileStore reads. Row 0, column 0 holds the signed-in account's profile JSON from the cloud stand-in
// (GET v20151123/aaa/profile: {gid, goose{fullname, username}, showPhotoUrl}); no row without an account or a
// reachable server.
package com.melridor.host.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.IOException;

public class ProfileProvider extends ContentProvider {

    public static final String AUTHORITY = "com.profile.provider";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"profile"});
        AccountManager am = AccountManager.get(getContext());
        Account[] accounts = am.getAccountsByType(WsfmsAuthenticator.ACCOUNT_TYPE);
        if (accounts.length == 0) {
            return cursor;
        }
        try {
            String cookie = am.peekAuthToken(accounts[0], "");
            AaaClient reply = cookie == null ? null : AaaClient.call(getContext(), AaaClient.PROFILE, null, cookie);
            if (reply == null || reply.status == 401) {
                AaaClient login = AaaClient.login(getContext(), accounts[0]);
                if (login.status != 200) {
                    return cursor;
                }
                am.setAuthToken(accounts[0], "", login.cookie);
                reply = AaaClient.call(getContext(), AaaClient.PROFILE, null, login.cookie);
            }
            if (reply.status == 200) {
                cursor.addRow(new Object[] {reply.body});
            }
        } catch (IOException e) {
            // offline: no row, and the app keeps its cached profile
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
