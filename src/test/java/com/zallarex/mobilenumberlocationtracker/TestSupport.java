/*
 * Helpers shared by the Robolectric tests. waitFor pumps the main looper until a condition holds,
 * failing after 15 seconds. A local HTTP server answers caller-name lookups; it is started once,
 * kept in a static field, and its address is given to the app through the opencnam.url system
 * property. Two content providers are registered by the tests: one answers contact queries from an
 * in-memory list chosen by URI path, and its subclass answers call-log queries from an in-memory
 * SQLite table.
 */
package com.zallarex.mobilenumberlocationtracker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import opencnam.OpenCnamServer;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: waiting on the main looper, the OpenCNAM stand-in, and providers. */
final class TestSupport {

    /**
     * Null until the first useOpenCnamStandIn call, then reused by later calls, so the port stays
     * the same.
     */
    private static HttpServer openCnam;

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds, for background work that posts back. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        // One idle before the first check lets work that is already posted satisfy the condition
        // at once. After that, each 20 ms sleep gives background threads time before the next
        // idle: 15000 / 20 gives roughly 750 polls before the AssertionError.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Points the app's caller-name lookups at the stand-in on 127.0.0.1. */
    static void useOpenCnamStandIn() throws IOException {
        if (openCnam == null) {
            // Port 0 lets the system choose a free port; numbers.csv is resolved against the
            // working directory.
            openCnam = OpenCnamServer.start(0, Paths.get("stubs/opencnam/numbers.csv"));
        }
        // Set on every call, with the port read back from the server and the URL ending in a plus
        // so a number can follow.
        System.setProperty("opencnam.url", "http://127.0.0.1:" + openCnam.getAddress().getPort() + "/v3/phone/+");
    }

    /** Contacts as the contacts provider answers the app's three queries. */
    public static class Contacts extends ContentProvider {
        /**
         * Each row is {contact id, name, number}, kept in the order added, duplicates included.
         */
        private final List<Object[]> phones = new ArrayList<>();

        Contacts add(long contactId, String name, String number) {
            phones.add(new Object[]{contactId, name, number});
            return this;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The first path segment selects the answer: phone_lookup, data, or anything else,
            // which is treated as a contact looked up by id.
            String kind = uri.getPathSegments().get(0);
            MatrixCursor cursor;
            if (kind.equals("phone_lookup")) {
                cursor = new MatrixCursor(new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME});
                for (Object[] phone : phones) {
                    // Numbers match only by exact string equality with the last segment, so a
                    // local form never matches a stored +91 form.
                    if (phone[2].equals(uri.getLastPathSegment())) {
                        cursor.addRow(new Object[]{phone[1]});
                    }
                }
            } else if (kind.equals("data")) {
                cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                for (Object[] phone : phones) {
                    // Phone numbers for a contact are matched on the id passed in
                    // selectionArgs[0], compared as a string.
                    if (String.valueOf(phone[0]).equals(selectionArgs[0])) {
                        cursor.addRow(new Object[]{phone[2]});
                    }
                }
            } else {
                cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
                for (Object[] phone : phones) {
                    if (String.valueOf(phone[0]).equals(uri.getLastPathSegment())) {
                        cursor.addRow(new Object[]{phone[0], phone[1], "1"});
                        // The break means at most one row is returned even if the same id was
                        // added twice; HAS_PHONE_NUMBER is always "1".
                        break;
                    }
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes change nothing: insert returns null, and delete and update report 0 rows.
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

    /** A call log in SQLite, so the app's own selection and order run as written. */
    public static class CallLog extends Contacts {
        /**
         * Created in onCreate, which Robolectric's setupContentProvider calls, so addCall works
         * only on a provider set up that way.
         */
        private SQLiteDatabase calls;

        CallLog addCall(String number, long date) {
            ContentValues values = new ContentValues();
            values.put(android.provider.CallLog.Calls.NUMBER, number);
            values.put(android.provider.CallLog.Calls.DATE, date);
            calls.insert("calls", null, values);
            return this;
        }

        @Override
        public boolean onCreate() {
            // create(null) makes an in-memory database that lasts only as long as this provider.
            calls = SQLiteDatabase.create(null);
            calls.execSQL("CREATE TABLE calls (number TEXT, date INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The caller's projection, selection, arguments and sort order are passed to SQLite
            // unchanged while the URI is ignored, so every call-log URI reads this one table.
            return calls.query("calls", projection, selection, selectionArgs, null, null, sortOrder);
        }
    }
}
