// Stand-in for the phone's own SMS store (authority sms), used by the start and the tests under
// Robolectric, where no SMS provider exists. It answers only the URIs the app and the tests use:
// content://sms (all messages), content://sms/inbox (type 1) and content://sms/sent (type 2).
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class SmsProvider extends ContentProvider {
    private static final Uri CONTENT_URI = Uri.parse("content://sms");
    private static final int ALL = 0, INBOX = 1, SENT = 2; // codes equal the message types
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("sms", null, ALL);
        MATCHER.addURI("sms", "inbox", INBOX);
        MATCHER.addURI("sms", "sent", SENT);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "phone_sms.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
                        + " address TEXT, person INTEGER, date INTEGER, date_sent INTEGER NOT NULL DEFAULT 0,"
                        + " read INTEGER NOT NULL DEFAULT 0, status INTEGER NOT NULL DEFAULT -1,"
                        + " type INTEGER, body TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = match(uri);
        String where = code == ALL ? selection
                : "type = " + code + (selection == null || selection.trim().isEmpty() ? "" : " AND (" + selection + ")");
        // Newest first unless the caller asks otherwise, as on a phone.
        return helper.getReadableDatabase().query("sms", projection, where, selectionArgs, null, null,
                sortOrder == null || sortOrder.isEmpty() ? "date DESC" : sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = match(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        values = values == null ? new ContentValues() : new ContentValues(values);
        values.remove("_id");
        if (code != ALL) values.put("type", code);
        if (values.get("type") == null) values.put("type", INBOX);
        if (values.get("date") == null) values.put("date", System.currentTimeMillis());
        // Messages with the same address share a thread.
        String address = values.getAsString("address");
        long thread;
        // Threads here group only identical address strings, whereas the platform takes thread ids
        // from its own threads table.
        try (Cursor c = db.rawQuery("SELECT (SELECT thread_id FROM sms WHERE address IS ? LIMIT 1),"
                + " (SELECT IFNULL(MAX(thread_id), 0) + 1 FROM sms)", new String[]{address})) {
            c.moveToFirst();
            thread = c.isNull(0) ? c.getLong(1) : c.getLong(0);
        }
        values.put("thread_id", thread);
        long id = db.insertOrThrow("sms", null, values);
        Uri result = ContentUris.withAppendedId(CONTENT_URI, id);
        getContext().getContentResolver().notifyChange(result, null);
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Update and delete always throw in this stub, while the platform provider changes and
        // removes the matching rows.
        throw new UnsupportedOperationException("The SMS stand-in does not update " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The SMS stand-in does not delete " + uri);
    }

    @Override
    public String getType(Uri uri) {
        match(uri);
        return "vnd.android.cursor.dir/sms";
    }

    private static int match(Uri uri) {
        int code = MATCHER.match(uri);
        if (code == UriMatcher.NO_MATCH) throw new IllegalArgumentException("Unknown URI " + uri);
        return code;
    }
}
