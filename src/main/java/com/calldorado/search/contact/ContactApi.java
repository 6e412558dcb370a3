/*
 * One shared instance looks numbers up through the PhoneLookup content provider and remembers one
 * current contact that callers such as Search set. getContact builds a Contact from the first
 * matching row's display name and keeps the number it was asked for.
 */
package com.calldorado.search.contact;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.calldorado.log.DebugLog;
import com.calldorado.permissions.PermissionHelper;

/** Looks numbers up in the phone's contacts and keeps the current call's contact. */
public class ContactApi {
    private static final ContactApi instance = new ContactApi();
    private Contact currentContact;

    public static ContactApi getInstance() {
        return instance;
    }

    /** The contact with this number, or null (also without READ_CONTACTS). */
    public Contact getContact(Context context, String number) {
        // An empty or null number and a missing permission both return null before any query runs.
        if (TextUtils.isEmpty(number) || !PermissionHelper.hasPermission(context, Manifest.permission.READ_CONTACTS)) return null;
        // Uri.encode keeps characters such as + and # from breaking the path segment.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
            // When several contacts share the number, only the first row is used.
            if (cursor != null && cursor.moveToFirst()) return new Contact(cursor.getString(0), number);
        } catch (RuntimeException e) {
            DebugLog.w("ContactApi", "lookup failed: " + e);
        }
        return null;
    }

    public boolean hasContact() {
        return currentContact != null;
    }

    public void setCurrentContact(Contact contact, boolean outgoing, String from) {
        DebugLog.i("ContactApi", "setCurrentContact from " + from);
        currentContact = contact;
    }
}
