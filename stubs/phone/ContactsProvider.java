// Stand-in for the phone's own contacts store (authority com.android.contacts), used by the start
// and the tests under Robolectric, where no contacts provider exists. It answers only the URIs,
// columns and operations the app sends, over an SQLite file in the context's database dir.
package phone;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ContactsProvider extends ContentProvider {
    private static final String AUTHORITY = ContactsContract.AUTHORITY;
    private static final String NAME = "vnd.android.cursor.item/name";
    private static final String PHONE = "vnd.android.cursor.item/phone_v2";
    private static final String EMAIL = "vnd.android.cursor.item/email_v2";
    private static final String PHOTO = "vnd.android.cursor.item/photo";

    private static final int CONTACTS = 1, CONTACT_PHOTO = 2, RAW_CONTACTS = 3, DATA = 4,
            PHONES = 5, EMAILS = 6, PHONE_LOOKUP = 7, PHONE_LOOKUP_EMPTY = 8;
    /**
     * Only these paths are known here; item URIs such as contacts/# or raw_contacts/#, which the
     * phone's provider accepts, fall through to the unknown-URI exception.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(AUTHORITY, "contacts/#/photo", CONTACT_PHOTO);
        MATCHER.addURI(AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(AUTHORITY, "data", DATA);
        MATCHER.addURI(AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(AUTHORITY, "data/emails", EMAILS);
        MATCHER.addURI(AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
        MATCHER.addURI(AUTHORITY, "phone_lookup", PHONE_LOOKUP_EMPTY);
    }

    /**
     * The display name falls back only to name, phone and email rows, while the phone's provider
     * also draws on nickname and organization rows. view_contacts keeps raw contacts flagged
     * deleted, which the phone's contacts leave out. Standard columns missing from these views,
     * such as lookup, make a query that names them fail with an SQLite error.
     */
    private static final String SCHEMA[] = {
            "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                    + " account_type TEXT, account_name TEXT, deleted INTEGER NOT NULL DEFAULT 0,"
                    + " starred INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " raw_contact_id INTEGER NOT NULL REFERENCES raw_contacts(_id), mimetype TEXT NOT NULL,"
                    + " is_primary INTEGER NOT NULL DEFAULT 0, is_super_primary INTEGER NOT NULL DEFAULT 0,"
                    + " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT,"
                    + " data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT, data12 TEXT, data13 TEXT,"
                    + " data14 TEXT, data15 BLOB)",
            "CREATE TRIGGER raw_contacts_deleted AFTER DELETE ON raw_contacts"
                    + " BEGIN DELETE FROM data WHERE raw_contact_id = OLD._id; END",
            // The display name comes from the name row, then a phone, then an email, like a phone.
            "CREATE VIEW view_raw_contacts AS SELECT r._id AS _id, r.contact_id AS contact_id,"
                    + " r.account_type AS account_type, r.account_name AS account_name, r.deleted AS deleted,"
                    + " r.starred AS starred, COALESCE("
                    + "(SELECT NULLIF(data1, '') FROM data WHERE raw_contact_id = r._id AND mimetype = '" + NAME + "' ORDER BY _id LIMIT 1),"
                    + "(SELECT NULLIF(data1, '') FROM data WHERE raw_contact_id = r._id AND mimetype = '" + PHONE + "' ORDER BY is_primary DESC, _id LIMIT 1),"
                    + "(SELECT NULLIF(data1, '') FROM data WHERE raw_contact_id = r._id AND mimetype = '" + EMAIL + "' ORDER BY is_primary DESC, _id LIMIT 1)"
                    + ") AS display_name FROM raw_contacts r",
            "CREATE VIEW view_contacts AS SELECT r.contact_id AS _id, r.display_name AS display_name,"
                    + " r.starred AS starred,"
                    + " EXISTS (SELECT 1 FROM data WHERE raw_contact_id = r._id AND mimetype = '" + PHONE + "') AS has_phone_number,"
                    + " p._id AS photo_id,"
                    + " CASE WHEN p._id IS NULL THEN NULL ELSE 'content://" + AUTHORITY + "/contacts/' || r.contact_id || '/photo' END AS photo_uri,"
                    + " CASE WHEN p._id IS NULL THEN NULL ELSE 'content://" + AUTHORITY + "/contacts/' || r.contact_id || '/photo' END AS photo_thumb_uri"
                    + " FROM view_raw_contacts r LEFT JOIN data p ON p._id = (SELECT _id FROM data WHERE raw_contact_id = r._id"
                    + " AND mimetype = '" + PHOTO + "' AND data15 IS NOT NULL ORDER BY is_super_primary DESC, _id LIMIT 1)",
            "CREATE VIEW view_data AS SELECT d._id AS _id, d.raw_contact_id AS raw_contact_id, c._id AS contact_id,"
                    + " d.mimetype AS mimetype, d.is_primary AS is_primary, d.is_super_primary AS is_super_primary,"
                    + " d.data1 AS data1, d.data2 AS data2, d.data3 AS data3, d.data4 AS data4, d.data5 AS data5,"
                    + " d.data6 AS data6, d.data7 AS data7, d.data8 AS data8, d.data9 AS data9, d.data10 AS data10,"
                    + " d.data11 AS data11, d.data12 AS data12, d.data13 AS data13, d.data14 AS data14, d.data15 AS data15,"
                    + " c.display_name AS display_name, c.starred AS starred, c.photo_id AS photo_id,"
                    + " c.photo_uri AS photo_uri, c.photo_thumb_uri AS photo_thumb_uri"
                    + " FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id JOIN view_contacts c ON c._id = r.contact_id",
            "CREATE VIEW view_phone_lookup AS SELECT contact_id AS _id, contact_id AS contact_id, _id AS data_id,"
                    + " display_name, starred, photo_id, photo_uri, photo_thumb_uri, 1 AS has_phone_number,"
                    + " data1 AS number, data2 AS type, data3 AS label, data4 AS normalized_number"
                    + " FROM view_data WHERE mimetype = '" + PHONE + "'",
    };

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "phone_contacts.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : SCHEMA) db.execSQL(sql);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    @SuppressWarnings("deprecation") // PhoneNumberUtils.compare(String, String) is the phone's loose match
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return db.query("view_contacts", projection, selection, selectionArgs, null, null, sortOrder);
            case RAW_CONTACTS:
                return db.query("view_raw_contacts", projection, selection, selectionArgs, null, null, sortOrder);
            case DATA:
                return db.query("view_data", projection, selection, selectionArgs, null, null, sortOrder);
            case PHONES:
                return db.query("view_data", projection, and("mimetype = '" + PHONE + "'", selection),
                        selectionArgs, null, null, sortOrder);
            case EMAILS:
                return db.query("view_data", projection, and("mimetype = '" + EMAIL + "'", selection),
                        selectionArgs, null, null, sortOrder);
            case CONTACT_PHOTO:
                // The contact's photo data row (the one its photo_id points at).
                return db.query("view_data", projection,
                        and("_id = (SELECT photo_id FROM view_contacts WHERE _id = " + Long.parseLong(uri.getPathSegments().get(1)) + ")", selection),
                        selectionArgs, null, null, sortOrder);
            case PHONE_LOOKUP: {
                // Numbers are matched the phone's loose way: trailing digits, ignoring formatting,
                // trunk prefix and country code.
                String number = uri.getLastPathSegment();
                StringBuilder ids = new StringBuilder();
                try (Cursor c = db.query("view_phone_lookup", new String[]{"data_id", "number"},
                        null, null, null, null, null)) {
                    while (c.moveToNext()) {
                        if (c.getString(1) != null && PhoneNumberUtils.compare(c.getString(1), number))
                            ids.append(ids.length() == 0 ? "" : ",").append(c.getLong(0));
                    }
                }
                return db.query("view_phone_lookup", projection, and("data_id IN (" + ids + ")", selection),
                        selectionArgs, null, null, sortOrder);
            }
            case PHONE_LOOKUP_EMPTY:
                // No number in the URI matches nothing.
                return new MatrixCursor(projection != null ? projection : new String[]{"_id"});
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        values = values == null ? new ContentValues() : new ContentValues(values);
        Uri result;
        switch (MATCHER.match(uri)) {
            // Each raw contact becomes a contact of its own here; the phone's provider aggregates
            // raw contacts and may join several under one contact.
            case RAW_CONTACTS: {
                // One raw contact per contact: the new contact takes the raw contact's id.
                values.remove(ContactsContract.RawContacts.CONTACT_ID);
                long id = db.insertOrThrow("raw_contacts", "account_name", values);
                ContentValues cid = new ContentValues();
                cid.put("contact_id", id);
                db.update("raw_contacts", cid, "_id = " + id, null);
                result = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, id);
                break;
            }
            case DATA: {
                if (values.getAsLong(ContactsContract.Data.RAW_CONTACT_ID) == null)
                    throw new IllegalArgumentException("raw_contact_id is required");
                if (values.getAsString(ContactsContract.Data.MIMETYPE) == null)
                    throw new IllegalArgumentException("mimetype is required");
                // Super primary only marks this row primary here; the phone's provider also clears
                // the primary flags on the contact's other rows of the same kind. It also fills
                // normalized_number for a new phone, which stays as the caller gave it here.
                Integer superPrimary = values.getAsInteger(ContactsContract.Data.IS_SUPER_PRIMARY);
                if (superPrimary != null && superPrimary != 0)
                    values.put(ContactsContract.Data.IS_PRIMARY, 1);
                long id = db.insertOrThrow("data", null, values);
                result = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id);
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        notifyChange(uri);
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String table, where;
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
                table = "raw_contacts";
                where = "_id IN (SELECT _id FROM view_raw_contacts" + where(selection) + ")";
                break;
            case DATA:
                table = "data";
                where = "_id IN (SELECT _id FROM view_data" + where(selection) + ")";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        int count = db.update(table, values, where, selectionArgs);
        if (count > 0) notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count;
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS: // the trigger removes the data rows, and the contact goes with them
                count = db.delete("raw_contacts", "_id IN (SELECT _id FROM view_raw_contacts" + where(selection) + ")", selectionArgs);
                break;
            case DATA:
                count = db.delete("data", "_id IN (SELECT _id FROM view_data" + where(selection) + ")", selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (count > 0) notifyChange(uri);
        return count;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // A batch is applied all or nothing, like on a phone.
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != CONTACT_PHOTO || !"r".equals(mode))
            throw new FileNotFoundException("Cannot open " + uri + " in mode " + mode);
        byte[] photo = null;
        try (Cursor c = query(uri, new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO}, null, null, null)) {
            if (c.moveToFirst()) photo = c.getBlob(0);
        }
        if (photo == null) throw new FileNotFoundException("No photo for " + uri);
        try {
            File file = File.createTempFile("photo", ".png", getContext().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(photo);
            }
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            file.delete(); // the open descriptor keeps the bytes readable
            return pfd;
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case CONTACTS: return ContactsContract.Contacts.CONTENT_TYPE;
            case RAW_CONTACTS: return ContactsContract.RawContacts.CONTENT_TYPE;
            case DATA: return ContactsContract.Data.CONTENT_TYPE;
            case PHONES: return ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE;
            case EMAILS: return ContactsContract.CommonDataKinds.Email.CONTENT_TYPE;
            case CONTACT_PHOTO: return "image/png";
            case PHONE_LOOKUP: return ContactsContract.PhoneLookup.CONTENT_TYPE;
            default: return null;
        }
    }

    private static String and(String a, String b) {
        return b == null || b.trim().isEmpty() ? a : a + " AND (" + b + ")";
    }

    private static String where(String selection) {
        return selection == null || selection.trim().isEmpty() ? "" : " WHERE " + selection;
    }

    private void notifyChange(Uri uri) {
        if (getContext() != null) getContext().getContentResolver().notifyChange(uri, null);
    }
}
