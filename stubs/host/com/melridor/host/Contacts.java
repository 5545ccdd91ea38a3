// Part of the host for the tests and the start: the phone's contacts provider (authority com.android.contacts). It keeps
// the contacts inserted into it (display_name and number) and answers a PhoneLookup filter query
// (phone_lookup/<number>) with the contacts whose number matches, as phone numbers are compared, in the columns asked
// for (_id, display_name, lookup).
package com.melridor.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

public class Contacts extends ContentProvider {

    private final List<ContentValues> contacts = new ArrayList<>();

    /** Puts the provider on the phone, with no contacts. */
    public static void install() {
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        contacts.add(new ContentValues(values));
        return ContentUris.withAppendedId(uri, contacts.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        String number = uri.getLastPathSegment();
        for (int i = 0; i < contacts.size(); i++) {
            ContentValues contact = contacts.get(i);
            if (!PhoneNumberUtils.compare(number, contact.getAsString(ContactsContract.PhoneLookup.NUMBER))) {
                continue;
            }
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                row[c] = projection[c].equals(ContactsContract.PhoneLookup.DISPLAY_NAME)
                        ? contact.getAsString(ContactsContract.PhoneLookup.DISPLAY_NAME) : String.valueOf(i + 1);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
