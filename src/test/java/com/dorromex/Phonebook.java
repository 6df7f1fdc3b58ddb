/*
 * Answers the app's contact queries from a static list the tests fill. install registers the
 * provider under the contacts authority, and each query then builds a cursor that either lists
 * every contact or lists one contact's numbers.
 */
package com.dorromex;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The device's contacts provider, as the app queries it: each contact is id, name, numbers. */
public class Phonebook extends ContentProvider {

    /**
     * Static, so install must run before the app queries; entries from an earlier test stay until
     * the next install clears them.
     */
    static final List<String[]> CONTACTS = new ArrayList<>();

    /** The phone holds these contacts (each id, name, then its numbers). */
    static void install(String[]... contacts) {
        CONTACTS.clear();
        CONTACTS.addAll(Arrays.asList(contacts));
        Robolectric.buildContentProvider(Phonebook.class).create(ContactsContract.AUTHORITY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // Phone-number URIs have a path starting with /data/phones, and any other URI gets the
        // contact listing; projection, selection and sort are ignored.
        boolean phones = uri.getPath().startsWith("/data/phones");
        MatrixCursor cursor = new MatrixCursor(phones ? new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }
                : new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER });
        // The numbers query must pass the contact id as args[0]. For example, {"7", "X",
        // "244111222"} lists as 7, X, 1, and queried with args {"7"} it yields one row, 244111222.
        for (String[] contact : CONTACTS)
            if (!phones)
                cursor.addRow(new Object[] { contact[0], contact[1], contact.length > 2 ? "1" : "0" });
            else if (contact[0].equals(args[0]))
                for (int i = 2; i < contact.length; i++)
                    cursor.addRow(new Object[] { contact[i] });
        return cursor;
    }

    @Override
    public boolean onCreate() {
        // Returning true marks the provider as loaded; there is nothing to open.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
