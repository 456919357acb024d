/*
 * Saves and restores the app's contact data as a JSON file. backup walks the app's own contact
 * table and merges each contact with its current phones and emails from the device. It attaches
 * the contact's reminders with full times, its silent rules, its star flag and its photo bytes
 * from openPhoto, then writes the whole BackupList with Gson. loadBackup reads that file back,
 * recreates on the device only the contacts whose id no longer resolves, and inserts their
 * reminders, times and silent rules under the new id before rewriting the file. All methods are
 * static and share no state.
 */
package ir.zenreria.contactspro.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import com.google.gson.Gson;

import ir.zenreria.contactspro.Application;
import ir.zenreria.contactspro.model.Backup;
import ir.zenreria.contactspro.model.BackupList;
import ir.zenreria.contactspro.model.Contact;
import ir.zenreria.contactspro.model.Reminder;
import ir.zenreria.contactspro.model.Silent;
import ir.zenreria.contactspro.model.Time;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BackupData {

    public static void backup(String savePath, Context context, ContentResolver contentResolver, DBHelper dbHelper) throws SQLException, IOException {

        // Starts from the app's own contacts table, not the device's address book, so only rows
        // stored there are backed up.
        List<Contact> contacts = dbHelper.getContactsDao().queryForAll();
        List<Backup> backups = new ArrayList<>();
        for (Contact contact : contacts) {
            Contact deviceContact = ContactOperations.load(contact.getCid(), contentResolver, dbHelper);
            // A stored contact whose cid no longer loads from the device is left out of the backup
            // entirely, along with its reminders and silent rules.
            if (deviceContact != null) {
                contact.setEmails(deviceContact.getEmails());
                contact.setPhones(deviceContact.getPhones());

                // A probe Reminder carrying only the contact's cid is passed to queryForMatching
                // to fetch this contact's reminders; Silent is probed the same way below.
                Reminder reminder = new Reminder();
                reminder.setContact(new Contact());
                reminder.getContact().setCid(contact.getCid());
                List<Reminder> reminders = dbHelper.getRemindersDao().queryForMatching(reminder);

                if (reminders != null)
                    for (Reminder contactReminder : reminders) {
                        // The reminder's Time is replaced by the full row read by its id, so the
                        // JSON carries the time values that loadBackup inserts as a new row.
                        Time time = dbHelper.getTimesDao().queryForId(contactReminder.getTime().getId());
                        contactReminder.setTime(time);
                    }

                Silent silent = new Silent();
                silent.setContact(new Contact());
                silent.getContact().setCid(contact.getCid());
                List<Silent> silents = dbHelper.getSilentsDao().queryForMatching(silent);

                Backup backup = new Backup();
                backup.setCid(contact.getCid());
                backup.setName(contact.getName());

                backup.setPhones(contact.getPhones());
                backup.setEmails(contact.getEmails());
                backup.setDesc(contact.getDesc());
                backup.setReminders(reminders);
                backup.setSilents(silents);
                backup.setStar(contact.isStar());
                // The cid string is parsed as a number for the photo URI; a non-numeric cid throws
                // NumberFormatException and aborts the backup.
                backup.setImg(openPhoto(Long.valueOf(contact.getCid()), contentResolver));
                backups.add(backup);
            }
        }

        BackupList backupList = new BackupList(backups);
        File file = new File(savePath);
        if (!file.exists())
            file.createNewFile();

        // FileWriter truncates the file, so a backup to an existing path replaces its contents.
        FileWriter fw = new FileWriter(file);
        Gson gson = new Gson();
        String json = gson.toJson(backupList);
        fw.write(json);
        fw.flush();
        fw.close();
    }

    /**
     * Only contacts whose id no longer resolves are recreated; existing ones are skipped, and a
     * recreated one's new id is written back to the file, so running the restore twice does not
     * duplicate them.
     */
    public static void loadBackup(String savePath, Context context, ContentResolver contentResolver, DBHelper dbHelper) throws SQLException, IOException {
        FileReader fr = new FileReader(savePath);
        Gson gson = new Gson();
        BackupList backupList;
        try {
            backupList = gson.fromJson(fr, BackupList.class);
        } finally {
            fr.close();
        }
        // An empty file makes Gson return null: it holds no backup to restore.
        if (backupList == null)
            throw new IOException("Empty backup file " + savePath);
        for (Backup backup : backupList.getBackups()) {
            String id = backup.getCid();
            // Contacts that still resolve are skipped whole: their reminders and silent rules in
            // the file are not re-inserted.
            Contact existing = ContactOperations.load(id, contentResolver, dbHelper);
            if (existing == null) {
                Contact contact = new Contact();
                contact.setEmails(backup.getEmails());
                contact.setPhones(backup.getPhones());
                contact.setStar(backup.isStar());
                contact.setDesc(backup.getDesc());
                contact.setName(backup.getName());
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;
                // contacts without a photo were backed up with no image data
                Bitmap img = backup.getImg() != null
                        ? BitmapFactory.decodeByteArray(backup.getImg(), 0, backup.getImg().length, options)
                        : null;
                String newId = ContactOperations.saveContact(contact, img, null, contentResolver, dbHelper);
                backup.setCid(newId);
                // saveContact writes no star to the device; this also has the app's lists refreshed.
                ContactOperations.updateStar(contact, contentResolver, (Application) context.getApplicationContext(), dbHelper);

                if (backup.getReminders() != null)
                    for (Reminder reminder : backup.getReminders()) {
                        // Id 0 lets the DAO assign a fresh id on create instead of the one saved
                        // from the old database.
                        reminder.setId(0);
                        // Points the reminder at the recreated contact; for example, a backup
                        // entry with cid 12 that is restored as 57 has all its reminders and
                        // silents stored under 57.
                        reminder.getContact().setCid(newId);
                        // The time gets a row of its own: the backup's time id need not exist here.
                        dbHelper.getTimesDao().create(reminder.getTime());
                        dbHelper.getRemindersDao().create(reminder);
                    }

                if (backup.getSilents() != null)
                    for (Silent silent : backup.getSilents()) {
                        // As with reminders, each silent rule gets a fresh id and the recreated
                        // contact's cid.
                        silent.setId(0);
                        silent.getContact().setCid(newId);
                        dbHelper.getSilentsDao().create(silent);

                    }
            }
        }
        // The file is rewritten with every entry: skipped ones unchanged, recreated ones carrying
        // their new cid.
        FileWriter fw = new FileWriter(savePath);
        fw.write(gson.toJson(backupList));
        fw.close();
    }

    public static byte[] openPhoto(long contactId, ContentResolver contentResolver) {
        // Targets the contact's Photo directory under ContactsContract.Contacts, which holds its
        // thumbnail photo.
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        Cursor cursor = contentResolver.query(photoUri,
                new String[]{ContactsContract.Contacts.Photo.PHOTO},
                null,
                null,
                null);
        // A null cursor, an empty result and a null blob all return null, which loadBackup reads
        // as a contact without a photo.
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                byte[] data = cursor.getBlob(0);
                if (data != null) {
                    return data;
                }
            }
        } finally {
            // Closing in finally also runs when the photo is returned from inside the try.
            cursor.close();
        }
        return null;
    }
}
