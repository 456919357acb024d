/*
 * Keeps the Android contacts provider and a local ORMLite Contact table in step, using the contact
 * id (cid) as the shared key. Writes are sent to the provider as one ContentProviderOperation
 * batch through applyBatch, and only after that succeeds is the matching local row changed; most
 * write paths then call app.setRefresh(true) when an Application is given. Reads build Contact
 * objects from the provider's Contacts, Phone, Email and Data tables, and the image path points at
 * the contact's photo URI rather than holding bytes. updateContact replaces a contact by calling
 * saveContact and then delete, and it re-creates the contact's reminders and silents under the new
 * id, so it must read them before delete removes them. search reads only the local table, so it
 * sees only contacts already stored there.
 */
package ir.zenreria.contactspro.db;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import ir.zenreria.contactspro.Application;
import ir.zenreria.contactspro.model.Contact;
import ir.zenreria.contactspro.model.Reminder;
import ir.zenreria.contactspro.model.Silent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * All members are static and hold no state of their own; callers pass in the resolver, Context and
 * DBHelper that each call needs.
 */
public class ContactOperations {
    /**
     * Sets the starred flag in the provider and then copies it to the local "star" column. The
     * local update sits after applyBatch in the same try block, so it runs only when the batch
     * succeeds. Any failure is logged and swallowed, and the refresh flag is set either way.
     */
    public static void updateStar(Contact contact, ContentResolver contentResolver, Application app, DBHelper db) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newUpdate(ContactsContract.RawContacts.CONTENT_URI);

        ContentValues params = new ContentValues();

        // The selection matches every raw contact whose contact_id equals cid, so all raw contacts
        // joined into that contact get the same starred value.
        builder.withSelection(ContactsContract.Data.CONTACT_ID + "=?", new String[]{contact.getCid()});

        // The provider stores STARRED as an integer, so the boolean is written as 1 or 0.
        params.put(ContactsContract.Contacts.STARRED, contact.isStar() ? 1 : 0);

        builder.withValues(params);

        ops.add(builder.build());

        try {
            contentResolver.applyBatch(ContactsContract.AUTHORITY, ops);
            UpdateBuilder<Contact, String> ub = db.getContactsDao().updateBuilder();
            ub.where().eq("c_id", contact.getCid());
            ub.updateColumnValue("star", contact.isStar());
            ub.update();
        } catch (RemoteException | OperationApplicationException | SQLException e) {
            Log.e("error", e.getMessage(), e);
        }
        if (app != null)
            app.setRefresh(true);
    }

    /**
     * Creates a new provider contact in a single batch: a raw contact insert first, then one data
     * row for each phone and each email, an optional photo, and the display name. It returns the
     * new contact id as a string, or null if the batch or the local save throws.
     */
    public static String saveContact(Contact contact, Bitmap bitmap, Application app, ContentResolver contentResolver, DBHelper db) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // The list is empty here, so the index is 0. Each later insert uses
        // withValueBackReference, which fills RAW_CONTACT_ID with the id that operation 0
        // produced. For example, if the provider assigns raw contact 57, every data row in the
        // batch gets raw_contact_id 57.
        int rawContactInsertIndex = ops.size();
        // With a null account type and name, the raw contact is not bound to any account.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());

        ContentProviderOperation.Builder builder;
        // A null phone list adds no rows, and so does an empty one; the same holds for emails
        // below.
        if (contact.getPhones() != null) {
            for (String tel : contact.getPhones()) {
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder.withValueBackReference(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactInsertIndex);
                builder.withValue(ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                builder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, tel);
                ops.add(builder.build());
            }
        }

        if (contact.getEmails() != null) {
            for (String mail : contact.getEmails()) {
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder.withValueBackReference(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactInsertIndex);
                builder.withValue(ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                builder.withValue(ContactsContract.CommonDataKinds.Email.DATA1, mail);
                ops.add(builder.build());
            }
        }

        if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 75 has no effect on the bytes produced.
            bitmap.compress(Bitmap.CompressFormat.PNG, 75, baos);
            // IS_SUPER_PRIMARY set to 1 makes this photo the contact's default picture.
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withValue(ContactsContract.Contacts.Data.IS_SUPER_PRIMARY, 1)
                    .withValue(ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, baos.toByteArray())
                    .build());
            try {
                baos.flush();
            } catch (IOException e) {
                Log.e("error", e.getMessage(), e);
            }
        }

        // The name row can come after the other data rows, because each data insert depends only
        // on the back reference to operation 0.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                .withValue(ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contact.getName()).build());

        try {
            // The results line up with ops, but only the raw contact insert returns a URI under
            // the RawContacts path. For example, /raw_contacts/57 matches while /data/310 does
            // not, so lastId ends up holding the raw contact id, 57 in this case.
            int lastId = 0;
            ContentProviderResult[] result = contentResolver.applyBatch(ContactsContract.AUTHORITY, ops);
            for (ContentProviderResult r : result) {
                if (r.uri.getPath().startsWith(ContactsContract.RawContacts.CONTENT_URI.getPath())) {
                    lastId = Integer.parseInt(r.uri.getLastPathSegment());
                }
            }

            // the contact id is read from the new raw contact, as the provider counts contacts
            // and raw contacts apart
            Cursor raw = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI,
                    new String[]{ContactsContract.RawContacts.CONTACT_ID},
                    ContactsContract.RawContacts._ID + " = ?", new String[]{"" + lastId}, null);
            // If the query returns no row, lastId keeps the raw contact id, and that value becomes
            // the cid.
            if (raw != null && raw.moveToFirst())
                lastId = raw.getInt(0);
            if (raw != null)
                raw.close();
            // The cid is set before the load so a successful load matches the id that gets saved.
            contact.setCid("" + lastId);
            // Reading the contact back yields imgPath, which load derives from the photo row the
            // batch has just written. The path is copied to contact only when it is non-null.
            Contact c = load("" + lastId, contentResolver, db);

            if (c != null && c.getImgPath() != null)
                contact.setImgPath(c.getImgPath());


            // This is an upsert keyed by cid. An id that is already in the local table is
            // updated rather than inserted a second time.
            if (db != null) {
                if (db.getContactsDao().queryForId(contact.getCid()) != null)
                    db.getContactsDao().update(contact);
                else
                    db.getContactsDao().create(contact);
            }
        } catch (RemoteException | OperationApplicationException | SQLException e) {
            // On failure this returns null and the refresh flag is not set. If the local save is
            // what threw, the provider already holds the new contact.
            Log.e("error", e.getMessage(), e);
            return null;
        }
        if (app != null)
            app.setRefresh(true);
        return contact.getCid();
    }

    /**
     * Edits the contact's first raw contact in place. Emails, phones and the photo are replaced by
     * delete-then-insert in one batch, and the name row is updated. It returns false if the batch
     * or the local update throws.
     */
    public static boolean update(Contact contact, Bitmap bitmap, Application app, ContentResolver contentResolver, DBHelper db) {


        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        String where;
        String[] params;

        // Only the first raw contact found is edited; any other raw contacts joined into the same
        // contact keep their data.
        String rawContactId = getRawContactId(contact.getCid(), contentResolver);
        //update email
        where = ContactsContract.Data.RAW_CONTACT_ID +
                "=?" + " AND " + ContactsContract.Data.MIMETYPE +
                "= ?";
        params = new String[]{rawContactId,
                ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE};

        // The delete runs ahead of the inserts in the same batch, so afterwards the email rows
        // equal contact.getEmails(). A null or empty list removes every email.
        ops.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
                .withSelection(where, params)
                .build());

        if (contact.getEmails() != null) {
            for (String email : contact.getEmails()) {
                ops.add(ContentProviderOperation.newInsert(
                        ContactsContract.Data.CONTENT_URI)
                        .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                        .withValue(ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, email)
                        .build());
            }
        }


        //update phone
        params = new String[]{rawContactId,
                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE};

        // As with emails, the stored phone set becomes exactly contact.getPhones(), and a null
        // list clears all numbers.
        ops.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
                .withSelection(where, params)
                .build());

        if (contact.getPhones() != null) {
            for (String phone : contact.getPhones()) {
                ops.add(ContentProviderOperation.newInsert(
                        ContactsContract.Data.CONTENT_URI)
                        .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                        .withValue(ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone)
                        .build());
            }
        }


        //update image
        params = new String[]{rawContactId,
                ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE};

        // This delete runs even when bitmap is null, so passing no bitmap removes the existing
        // picture.
        ops.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
                .withSelection(where, params)
                .build());
        if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 75, baos);
            ops.add(ContentProviderOperation.newInsert(
                    ContactsContract.Data.CONTENT_URI)
                    .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.Contacts.Data.IS_SUPER_PRIMARY, 1)
                    .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, baos.toByteArray())
                    .build());

            try {
                baos.flush();
            } catch (IOException e) {
                Log.e("error", e.getMessage(), e);
            }
        }

        //update name
        params = new String[]{rawContactId,
                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};

        // The name is updated rather than re-inserted, so this only changes an existing
        // StructuredName row. If the raw contact has no name row, nothing is written.
        ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                .withSelection(where, params)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                        contact.getName())
                .build());
        try {

            contentResolver.applyBatch(ContactsContract.AUTHORITY, ops);
            // Unlike saveContact, this copies imgPath even when it is null, so a removed photo
            // also clears the stored path.
            Contact c = load(contact.getCid(), contentResolver, db);
            if (c != null)
                contact.setImgPath(c.getImgPath());

            // The local row is updated, not created, so it is expected to exist already under this
            // cid.
            db.getContactsDao().update(contact);
        } catch (RemoteException | OperationApplicationException | SQLException e) {
            Log.e("error", e.getMessage(), e);
            return false;
        }
        if (app != null)
            app.setRefresh(true);

        return true;
    }

    /**
     * Lists every raw contact under the given contact id, logging each id, and returns the first
     * one in the provider's default order. It returns null when there are none.
     */
    public static String getRawContactId(String contactId, ContentResolver contentResolver) {
        String selection = ContactsContract.RawContacts.CONTACT_ID + " = ?";
        String[] selectionArgs = new String[]{contactId};

        Cursor rawContactCursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, null, selection,
                selectionArgs, null);
        ArrayList<String> rawContactIds = new ArrayList<>();
        while (rawContactCursor.moveToNext()) {
            String rawId = getCursorString(rawContactCursor, ContactsContract.RawContacts._ID);
            Log.v("RawContact", "ID: " + rawId);
            rawContactIds.add(rawId);
        }

        rawContactCursor.close();


        return !rawContactIds.isEmpty() ? rawContactIds.get(0)
                : null;
    }

    /**
     * Returns null when the column is not in the cursor (index -1), instead of failing on the
     * lookup.
     */
    private static String getCursorString(Cursor cursor, String field) {
        String value = null;
        int columnIndex = cursor.getColumnIndex(field);
        if (columnIndex != -1) {
            value = cursor.getString(columnIndex);
        }

        return value;
    }

    /**
     * Replaces a contact rather than editing it. The contact is saved as a new provider contact,
     * then the old contact and its reminders and silents are deleted, and those rows are
     * re-created pointing at the new id. It returns false only when saveContact fails, and in that
     * case nothing is deleted.
     */
    public static boolean updateContact(Contact contact, Bitmap bitmap, Application app, ContentResolver contentResolver, DBHelper db) {


        // queryForMatching matches on the fields of the sample object that differ from their
        // defaults. A Reminder and a Silent whose only set field is a contact with the old cid
        // therefore match exactly that contact's rows.
        Reminder reminder = new Reminder();
        reminder.setContact(new Contact());
        reminder.getContact().setCid(contact.getCid());
        Silent s = new Silent();
        s.setContact(reminder.getContact());

        // If either query throws, the lists stay null, nothing is carried over to the new id, and
        // delete receives null for that list.
        List<Reminder> reminderList = null;
        List<Silent> silentList = null;
        try {
            reminderList = db.getRemindersDao().queryForMatching(reminder);
            silentList = db.getSilentsDao().queryForMatching(s);
        } catch (SQLException e) {
            Log.e("error", e.getMessage(), e);
        }


        String newId = saveContact(contact, bitmap, app, contentResolver, db);
        if (newId != null) {//saved

            // saveContact gave contact the new id, so the old contact is deleted through the
            // matcher, which still holds the old id.
            delete(reminder.getContact(), app, contentResolver, db, reminderList, silentList);


            if (reminderList != null)
                for (Reminder r : reminderList) {
                    // Repointing the nested contact's cid moves the reminder to the new contact.
                    // The id is then cleared to 0 before create, because delete has already
                    // removed the row under the old id.
                    r.getContact().setCid(newId);
                    r.setId(0);
                    try {
                        db.getRemindersDao().create(r);
                    } catch (SQLException e) {
                        Log.e("error", e.getMessage(), e);
                    }
                }

            if (silentList != null)
                for (Silent sl : silentList) {
                    // Silents are moved in the same way as reminders, and a failed create is
                    // logged and skipped without stopping the loop.
                    sl.getContact().setCid(newId);
                    sl.setId(0);
                    try {
                        db.getSilentsDao().create(sl);
                    } catch (SQLException e) {
                        Log.e("error", e.getMessage(), e);
                    }
                }
            if (app != null)
                app.setRefresh(true);
            return true;
        }

        return false;
    }

    /**
     * Deletes every raw contact whose contact_id is cid, which removes the whole contact from the
     * provider. It then deletes the local contact row and the given silents and reminders by id.
     * Related rows are removed only if they are in the lists passed in; a null list leaves them in
     * place.
     */
    public static void delete(Contact contact, Application app, ContentResolver contentResolver, DBHelper db, List<Reminder> reminderList, List<Silent> silentList) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newDelete(ContactsContract.RawContacts.CONTENT_URI);

        builder.withSelection(ContactsContract.RawContacts.CONTACT_ID + "=?", new String[]{contact.getCid()});
        ops.add(builder.build());
        try {
            // The local deletes follow applyBatch in the same try, so a provider failure leaves
            // the local rows untouched.
            contentResolver.applyBatch(ContactsContract.AUTHORITY, ops);
            db.getContactsDao().deleteById(contact.getCid());

            if (silentList != null)
                for (Silent s : silentList) {
                    db.getSilentsDao().deleteById(s.getId());
                }

            if (reminderList != null)
                for (Reminder r : reminderList) {
                    db.getRemindersDao().deleteById(r.getId());
                }
        } catch (RemoteException | OperationApplicationException | SQLException e) {
            Log.e("error", e.getMessage(), e);
        }
        if (app != null)
            app.setRefresh(true);

    }

    /**
     * Searches the local table in three passes. First come names starting with q, sorted by name;
     * then names containing q that are not already listed; last, contacts with any phone number
     * containing q. Duplicates are removed by cid. For example, with q "ma", "mary" comes from the
     * first pass and "emma" from the second.
     */
    public static List<Contact> search(String q, Context context, DBHelper db) {
        // Trimming q stops spaces typed before or after the text from blocking matches. The same
        // trimmed text is used for the name and phone passes.
        q = q.trim();
        List<Contact> results = null;
        List<Contact> containing = null;
        try {
            QueryBuilder<Contact, String> b = db.getContactsDao().queryBuilder();
            b.where().like("name", q + "%");
            b.orderBy("name", true);
            results = b.query();

            b = db.getContactsDao().queryBuilder();
            b.where().like("name", "%" + q + "%");
            b.orderBy("name", true);

            containing = b.query();
            if (results == null)
                results = new ArrayList<>();
            if (containing != null && !containing.isEmpty()) {
                for (Contact c : containing) {
                    boolean isExist = false;
                    // Duplicates are found by a linear scan over results, so the cost grows with
                    // the size of results times the number of candidates.
                    for (Contact con : results) {
                        if (con.getCid().equals(c.getCid())) {
                            isExist = true;
                            break;
                        }
                    }
                    if (!isExist)
                        results.add(c);
                }
            }
            // The phone pass loads the whole table into memory and uses plain String.contains with
            // no normalization. For example, a stored "0912 345" does not match q "0912345".
            List<Contact> all = db.getContactsDao().queryForAll();
            for (Contact c : all) {
                if (c != null && c.getPhones() != null)
                    for (String phone : c.getPhones()) {
                        if (phone.contains(q)) {
                            boolean isExist = false;
                            for (Contact con : results) {
                                if (con.getCid().equals(c.getCid())) {
                                    isExist = true;
                                    break;
                                }
                            }
                            if (!isExist)
                                results.add(c);
                            // Stopping after the first matching number means each contact is
                            // checked and added at most once in this pass.
                            break;
                        }
                    }
            }

        } catch (SQLException e) {
            // Any SQL error returns an empty list, so partial results from earlier passes are
            // discarded.
            Log.e("error", e.getMessage(), e);
            results = new ArrayList<>();
        }
        return results;
    }

    /**
     * Builds one Contact from the provider by contact id: name, starred flag, phones, emails and
     * photo path. It then adds desc from the local row, since that field exists only locally. It
     * returns null when the provider has no such contact, because cid then stays null.
     */
    public static Contact load(String contactId, ContentResolver contentResolver, DBHelper db) {

        Contact person = new Contact();

        String selection = ContactsContract.Contacts._ID + " = ?";

        Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, selection, new String[]{String.valueOf(contactId)}, ContactsContract.Contacts.DISPLAY_NAME + " ASC");

        if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
            person.setCid(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID)));
            person.setName(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
            person.setStar(cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.STARRED)) == 1);

            // Phones are queried only when HAS_PHONE_NUMBER is positive; otherwise the phone list
            // stays unset, whereas emails always get a list, which may be empty.
            if (cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                Cursor phones = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{person.getCid()}, null);

                List<String> phoneList = new ArrayList<>();
                if (phones != null) {
                    while (phones.moveToNext()) {
                        String phone = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        if (phone != null && !phone.isEmpty())
                            phoneList.add(phone);
                    }
                    phones.close();
                }
                person.setPhones(phoneList);
            }

            Cursor emails = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{person.getCid()}, null);

            List<String> emailList = new ArrayList<>();
            if (emails != null) {
                while (emails.moveToNext()) {
                    String email = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    if (email != null && !email.isEmpty())
                        emailList.add(email);
                }
                emails.close();
            }
            person.setEmails(emailList);

            Cursor cur = contentResolver.query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.CONTACT_ID + "=" + person.getCid() + " AND " + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null, null);
            if (cur != null && cur.moveToFirst()) {
                Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(person.getCid()));
                person.setImgPath(Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY).toString());
            }
            if (cur != null) {
                cur.close();
            }
        }
        if (cursor != null)
            cursor.close();
        try {
            // The local lookup runs even when the provider had no row, but its desc is then thrown
            // away, because the method returns null.
            if (db.getContactsDao().queryForId(contactId) != null)
                person.setDesc(db.getContactsDao().queryForId(contactId).getDesc());
        } catch (SQLException e) {
            Log.e("error", e.getMessage(), e);
        }

        return person.getCid() == null ? null : person;
    }

    /**
     * Returns the provider contacts, ordered by display name, whose ids are not yet in the local
     * table. Each contact gets its name, starred flag, phones and photo path, but no emails. Each
     * contact is built inside its own try block, so one that fails is logged and left out while
     * the rest continue.
     */
    public static List<Contact> loadAllNotExists(Context context, DBHelper db) {
        List<Contact> contactList = new ArrayList<>();
        Contact person = null;
        Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");

        if ((cursor != null ? cursor.getCount() : 0) > 0) {
            String contactId;
            Cursor cur;
            while (cursor != null && cursor.moveToNext()) {
                try {
                    person = new Contact();
                    person.setCid(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID)));

                    // skip contacts already stored in the local database
                    boolean stored = false;
                    // If the local lookup throws, stored stays false and the contact is treated as
                    // new.
                    try {
                        stored = db.getContactsDao().queryForId(person.getCid()) != null;
                    } catch (Exception e) {
                        Log.e("error", e.getMessage(), e);
                    }
                    // Skipping here avoids the phone and photo queries for contacts that are
                    // already stored.
                    if (stored) {
                        continue;
                    }

                    person.setName(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
                    person.setStar(cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.STARRED)) == 1);

                    if (cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                        Cursor pCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{person.getCid()}, null);

                        List<String> phoneList = new ArrayList<>();
                        if (pCursor != null) {
                            while (pCursor.moveToNext()) {
                                String phone = pCursor.getString(pCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                if (phone != null && !phone.isEmpty())
                                    phoneList.add(phone);
                            }
                            pCursor.close();
                        }
                        person.setPhones(phoneList);
                    }

                    contactId = person.getCid();

                    // get the contact's photo
                    cur = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.CONTACT_ID + "=" + contactId + " AND " + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null, null);
                    if (cur != null && cur.moveToFirst()) {
                            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(person.getCid()));
                            person.setImgPath(Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY).toString());
                    }
                    contactList.add(person);

                    if (cur != null) {
                        cur.close();
                    }
                } catch (Exception ex) {
                    Log.e("error", ex.getMessage(), ex);
                }
            }
        }

        if (cursor != null)
            cursor.close();

        return contactList;
    }

    /**
     * Lists every provider contact, ordered by display name, with only id, name, starred flag and
     * photo path. Phones, emails and the local desc are not read, and the local database is not
     * used.
     */
    public static List<Contact> loadAll(Context context) {
        List<Contact> contactList = new ArrayList<>();
        Contact person;
        Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");

        if ((cursor != null ? cursor.getCount() : 0) > 0) {
            String contactId;
            Cursor cur;
            while (cursor != null && cursor.moveToNext()) {
                person = new Contact();
                person.setCid(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID)));
                person.setName(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
                person.setStar(cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.STARRED)) == 1);

                contactId = person.getCid();

                // get the contact's photo
                cur = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.CONTACT_ID + "=" + contactId + " AND " + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null, null);
                if (cur != null && cur.moveToFirst()) {
                        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(person.getCid()));
                        person.setImgPath(Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY).toString());
                }
                contactList.add(person);

                if (cur != null) {
                    cur.close();
                }

            }
        }
        if (cursor != null)
            cursor.close();

        return contactList;
    }

    /**
     * Looks up which contact owns a phone number through PhoneLookup, letting the provider do the
     * number matching. It returns the first match's id, or null when no contact matches or the
     * query returns no cursor.
     */
    public static String getContactId(Context context, String incomingNumber) {
        String contactId = null;
        ContentResolver cr = context.getContentResolver();
        // Uri.encode keeps characters in the number such as '#' or spaces from breaking the URI
        // path.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(incomingNumber));

        String[] cols = new String[]{ContactsContract.PhoneLookup._ID};
        Cursor cur = cr.query(uri, cols, null, null, null);
        if (cur != null) {
            if (cur.moveToFirst()) {
                contactId = cur
                        .getString(cur.getColumnIndex(ContactsContract.PhoneLookup._ID));
            }

            if (!cur.isClosed()) {
                cur.close();
            }
        }
        return contactId;
    }
}
