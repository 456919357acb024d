/*
 * Checks backup export and import end to end through the launcher's menu, the backup screen, the
 * export or import screen and the wait screen that runs the work in the background. The @Before
 * builds the launcher and three contacts with a photo, a star, a reminder and a silent rule, whose
 * ids later calls rely on. Exported files are read back with Gson, and imports are checked in the
 * app's tables, on the device and on the reminder and rule screens. The import tests cover a
 * repeat import, a file that is not a backup, and a file from another phone whose reminders and
 * rules must be relinked to new ids.
 */
package ir.zenreria.contactspro.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import ir.zenreria.contactspro.AppTest;
import ir.zenreria.contactspro.R;
import ir.zenreria.contactspro.db.ContactOperations;
import ir.zenreria.contactspro.model.Backup;
import ir.zenreria.contactspro.model.BackupList;
import ir.zenreria.contactspro.model.Contact;
import ir.zenreria.contactspro.model.Reminder;
import ir.zenreria.contactspro.model.ReminderType;
import ir.zenreria.contactspro.model.Silent;
import ir.zenreria.contactspro.model.SilentType;
import ir.zenreria.contactspro.model.Time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BackupTest extends AppTest {

    /**
     * Kept for the whole test so that menu and the reload checks act on the same launcher.
     */
    private ActivityController<MainActivity> launcher;
    /**
     * Cids returned by saveContact in contacts().
     */
    private String ali, sara, reza;

    /** On the launcher: Ali with a photo, a note and a reminder; Sara starred with a rule; Reza. */
    @Before
    public void contacts() throws Exception {
        launcher = Robolectric.buildActivity(MainActivity.class).setup();
        // Drops the activity the launcher started on setup, so follow sees only later starts.
        shadowOf(app).clearNextStartedActivities();
        Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ali = add("Ali", photo, "friend", Arrays.asList("0912"), Arrays.asList("a@x.ir"));
        sara = add("Sara", null, null, Arrays.asList("0935", "0936"), null);
        reza = add("Reza", null, null, Arrays.asList("0901"), null);
        // The star is set on the app's row and then written out through updateStar; export later
        // reports Sara as starred.
        Contact star = db().getContactsDao().queryForId(sara);
        star.setStar(true);
        ContactOperations.updateStar(star, app.getContentResolver(), app, db());
        // The time row is created first so it has an id when the reminder that references it is
        // stored.
        Time time = new Time();
        time.setHour(7);
        time.setMin(30);
        db().getTimesDao().create(time);
        db().getRemindersDao().create(reminder(ali, time));
        db().getSilentsDao().create(silent(sara));
    }

    @Test
    public void exportWritesTheChosenFile() throws Exception {
        // Backups come in the order the contacts were added: Ali, Sara, Reza.
        List<Backup> backups = gson(export("mine.json")).getBackups();
        assertEquals(3, backups.size());
        Backup a = backups.get(0), s = backups.get(1);
        assertEquals(Arrays.asList("Ali", "friend", "0912", "a@x.ir"), Arrays.asList(a.getName(), a.getDesc(), a.getPhones().get(0), a.getEmails().get(0)));
        assertNotNull(a.getImg());
        assertEquals("call him", a.getReminders().get(0).getMessage());
        assertEquals(30, a.getReminders().get(0).getTime().getMin());
        assertTrue(s.isStar());
        assertEquals(Arrays.asList("0935", "0936"), s.getPhones());
        assertEquals("meeting", s.getSilents().get(0).getDesc());
        // Reza was saved without a photo, so his backup carries no image.
        assertNull(backups.get(2).getImg());
    }

    @Test
    public void importRestoresDeletedContactsOnce() throws Exception {
        File file = export("mine.json");
        // Deleting drops Ali's reminder and Sara's rule too, so anything found later was restored
        // from the file.
        delete(ali);
        delete(sara);
        launcher.pause().resume();
        importFile(file);
        // Importing twice must still give three contacts and one reminder; the second pass adds
        // nothing.
        importFile(file);
        launcher.pause().resume();
        String list = screen(launcher.get());
        assertTrue(list, list.contains("Ali") && list.contains("Sara"));
        assertEquals(3, db().getContactsDao().countOf());
        Contact a = db().getContactsDao().queryForEq("name", "Ali").get(0);
        // Sara is read from the device, where the star and both phones must have been written
        // back.
        Contact s = ContactOperations.load(db().getContactsDao().queryForEq("name", "Sara").get(0).getCid(), app.getContentResolver(), db());
        assertEquals(Arrays.asList("friend", "[0912]", "[a@x.ir]"), Arrays.asList(a.getDesc(), "" + a.getPhones(), "" + a.getEmails()));
        assertNotNull(a.getImgPath());
        assertTrue(s.isStar());
        assertEquals(Arrays.asList("0935", "0936"), s.getPhones());
        assertEquals(1, db().getRemindersDao().countOf());
        // Menu rows 1 and 2 open the reminder and rule screens, which must show the restored items
        // under their contacts.
        assertTrue(screen(menu(1, ReminderManagerActivity.class)).contains("Ali\ncall him"));
        assertTrue(screen(menu(2, SilentManagerActivity.class)).contains("Sara\nmeeting"));
        File bad = new File(app.getExternalFilesDir(null), "bad.json");
        try (FileWriter out = new FileWriter(bad)) {
            out.write("not a backup");
        }
        // A file that does not parse as a backup ends in a failure toast.
        importFile(bad);
        assertEquals("بازیابی پشتیبان انجام نشد.", ShadowToast.getTextOfLatestToast());
    }

    /** A file from another phone: the present Reza is skipped; Nima, without a photo, comes back with
     * his reminder (its time row made here) and rule, which fires with his name. */
    @Test
    public void importOfAnotherPhonesBackupRelinksRemindersAndRules() throws Exception {
        while (Calendar.getInstance().get(Calendar.SECOND) > 50) Thread.sleep(500);
        // The reminder is set one minute ahead of now, as hour and minute only.
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, 1);
        Backup nima = new Backup(), present = new Backup();
        // Cid 90 is Nima's id on the other phone; the reminder and rule point at it and must be
        // moved to the id he gets here.
        nima.setCid("90");
        nima.setName("Nima");
        nima.setPhones(Arrays.asList("0921"));
        // Time 1 is another reminder's row on this phone.
        Time time = new Gson().fromJson("{id:1,hour:" + soon.get(Calendar.HOUR_OF_DAY) + ",min:" + soon.get(Calendar.MINUTE) + "}", Time.class);
        Reminder reminder = reminder("90", time);
        reminder.setType(ReminderType.NOTIFICATION);
        nima.setReminders(Arrays.asList(reminder));
        nima.setSilents(Arrays.asList(silent("90")));
        // Reza's own cid, so the import finds him present and skips him.
        present.setCid(reza);
        present.setName("Reza");
        File file = new File(app.getExternalFilesDir(null), "other.json");
        try (FileWriter out = new FileWriter(file)) {
            out.write(new Gson().toJson(new BackupList(Arrays.asList(nima, present))));
        }
        importFile(file);
        // Three contacts from contacts() plus Nima makes four; Reza is not added again.
        assertEquals(4, db().getContactsDao().countOf());
        String id = db().getContactsDao().queryForEq("name", "Nima").get(0).getCid();
        assertNull(ContactOperations.load(id, app.getContentResolver(), db()).getImgPath());
        Reminder restored = db().getRemindersDao().queryForEq("contact_id", id).get(0);
        // Reads the restored reminder's time row by its id and expects the minute the file gave.
        assertEquals(time.getMin(), db().getTimesDao().queryForId(restored.getTime().getId()).getMin());
        assertEquals("meeting", db().getSilentsDao().queryForEq("contact_id", id).get(0).getDesc());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Sends the earliest scheduled alarm's PendingIntent twice, letting the main looper run
        // after each.
        for (int tick = 0; tick < 2; tick++) {
            shadowOf(alarms).peekNextScheduledAlarm().operation.send();
            idle();
        }
        Notification fired = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The notification title names Nima, so the restored reminder is linked to his new
        // contact.
        assertTrue(fired.extras.getString(Notification.EXTRA_TITLE).contains("Nima"));
    }

    private File export(String name) throws Exception {
        // Menu row 3 opens the backup screen.
        BackupActivity backup = menu(3, BackupActivity.class);
        click(backup, R.id.export_text);
        ExportBackupActivity export = follow(ExportBackupActivity.class);
        ((TextView) export.findViewById(R.id.search)).setText(name);
        click(export, R.id.searchButton);
        // The file exists only once the wait screen finishes; it lands in the app's external files
        // directory.
        await(follow(BackupWaitActivity.class));
        return new File(app.getExternalFilesDir(null), name);
    }

    private void importFile(File file) throws Exception {
        BackupActivity backup = menu(3, BackupActivity.class);
        click(backup, R.id.import_text);
        ListView list = follow(ImportBackupActivity.class).findViewById(R.id.list);
        // The import list shows file names, so the row is found by the file's name.
        @SuppressWarnings("unchecked") int row = ((android.widget.ArrayAdapter<String>) list.getAdapter()).getPosition(file.getName());
        // A null view is enough for the list's click listener here.
        list.performItemClick(null, row, row);
        await(follow(BackupWaitActivity.class));
    }

    /** The wait screen closes itself once its background task is done. */
    private static void await(Activity wait) throws InterruptedException {
        // Polls for up to 500 times 20 ms, ten seconds in all.
        for (int i = 0; i < 500 && !wait.isFinishing(); i++) Thread.sleep(20);
        assertTrue(wait.isFinishing());
        idle();
    }

    private <T extends Activity> T menu(int row, Class<T> type) {
        // Each call opens the launcher's menu dialog afresh and taps the given row.
        click(launcher.get(), R.id.menu);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        list.performItemClick(null, row, row);
        idle();
        return follow(type);
    }

    private String add(String name, Bitmap photo, String note, List<String> phones, List<String> emails) {
        Contact contact = new Contact();
        contact.setName(name);
        contact.setDesc(note);
        contact.setPhones(phones);
        contact.setEmails(emails);
        // Returns the new contact's cid.
        return ContactOperations.saveContact(contact, photo, app, app.getContentResolver(), db());
    }

    /** As the details screen deletes a contact: from the device and the app, with its reminders and rules. */
    private void delete(String id) throws Exception {
        Contact contact = db().getContactsDao().queryForId(id);
        // The reminder and rule act as query examples, matching every row of this contact.
        Reminder reminder = new Reminder();
        reminder.setContact(contact);
        Silent silent = new Silent();
        silent.setContact(contact);
        ContactOperations.delete(contact, app, app.getContentResolver(), db(),
                db().getRemindersDao().queryForMatching(reminder), db().getSilentsDao().queryForMatching(silent));
    }

    private static Reminder reminder(String cid, Time time) {
        // The contact is only a shell carrying a cid, as a backup refers to it.
        Reminder reminder = new Reminder();
        reminder.setContact(new Contact());
        reminder.getContact().setCid(cid);
        reminder.setTime(time);
        reminder.setMessage("call him");
        reminder.setType(ReminderType.SMS);
        reminder.setNumber("0912");
        return reminder;
    }

    private static Silent silent(String cid) {
        Silent silent = new Silent();
        silent.setContact(new Contact());
        silent.getContact().setCid(cid);
        silent.setType(SilentType.VIBRATE);
        silent.setActive(true);
        silent.setDesc("meeting");
        return silent;
    }

    private static BackupList gson(File file) throws Exception {
        try (FileReader in = new FileReader(file)) {
            // Parses the whole file as one BackupList.
            return new Gson().fromJson(in, BackupList.class);
        }
    }
}
