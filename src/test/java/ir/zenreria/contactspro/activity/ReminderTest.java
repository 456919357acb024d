/*
 * End-to-end tests of reminders: adding one through the screens and Persian date and time pickers,
 * the checks that refuse an incomplete one, the list and details screens with delete, and the
 * repeating alarm that turns due reminders into SMS, notifications and alarm screens. Helpers
 * write contacts, times and reminders straight through the DAOs. The alarm tests then call
 * app.setNextAlarm, whose chosen group getNextReminderIds exposes, and fire the scheduled alarm
 * with tick. Those tests follow the real clock: soon returns a moment in the next minute, and one
 * test sleeps until a minute begins.
 */
package ir.zenreria.contactspro.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import ir.zenreria.contactspro.AppTest;
import ir.zenreria.contactspro.R;
import ir.zenreria.contactspro.db.ContactOperations;
import ir.zenreria.contactspro.model.Contact;
import ir.zenreria.contactspro.model.Reminder;
import ir.zenreria.contactspro.model.ReminderType;
import ir.zenreria.contactspro.model.Time;
import ir.zenreria.contactspro.tools.Alarm;
import ir.zenreria.contactspro.tools.calendar.CalendarUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReminderTest extends AppTest {

    @Test
    public void addsAReminderFromTheListForAPickedContact() throws Exception {
        // Two phones make the add screen ask which number to use once the contact comes back.
        String cid = contact("Ali", "0912111", "0935222").getCid();
        openReminders();
        click(follow(ReminderManagerActivity.class), R.id.add);
        AddReminderActivity add = follow(AddReminderActivity.class);
        click(add, R.id.add_contact);
        // The pick screen is started by hand from the recorded intent, and its result is passed
        // back with receiveResult so the add screen can fill in the contact.
        Intent pick = shadowOf(app).getNextStartedActivity();
        SelectContactActivity select = start(SelectContactActivity.class, pick);
        shadowOf((ListView) select.findViewById(R.id.list)).performItemClick(0);
        idle();
        shadowOf(add).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        idle();
        ListView phones = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        assertEquals("0912111\n0935222\n", texts(phones));
        // Row 1 chooses the second number, 0935222, which the stored reminder keeps.
        shadowOf(phones).performItemClick(1);
        idle();
        ((EditText) add.findViewById(R.id.msg)).setText("salam");
        // Tomorrow is converted to Iranian year, month and day because the date picker takes
        // those; pick fills its number pickers in that order.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_MONTH, 1);
        CalendarUtils persian = new CalendarUtils(at);
        pick(add, R.id.date_picker, "Datepickerdialog", persian.getIranianYear(), persian.getIranianMonth(), persian.getIranianDay());
        pick(add, R.id.time_picker, "Timepickerdialog", 9, 30);
        click(add, R.id.vibrate);
        click(add, R.id.accept);
        assertTrue(add.isFinishing());
        // The stored date is Gregorian with Calendar's zero-based month, so for a reminder falling
        // in March the expected month is 2.
        assertEquals(cid + " 0935222 salam ALARM " + at.get(Calendar.YEAR) + "/" + at.get(Calendar.MONTH) + "/"
                + at.get(Calendar.DAY_OF_MONTH) + " 9:30", stored());
        // Saving queues the new reminder's id, alone, for the next alarm.
        assertEquals(Arrays.asList(db().getRemindersDao().queryForAll().get(0).getId()), app.getNextReminderIds());
    }

    @Test
    public void refusesUntilContactPhoneMessageDateAndTimeAreGiven() throws Exception {
        AddReminderActivity add = start(AddReminderActivity.class, new Intent(app, AddReminderActivity.class));
        click(add, R.id.accept);
        // With nothing entered, accept keeps the screen open and reports the missing contact
        // first.
        assertTrue(screen(add).contains("یک مخاطب انتخاب کنید."));
        // A contact of two phones whose number dialog is closed with none chosen is no contact.
        Contact two = contact("Ali", "0912111", "0935222");
        click(start(ContactDetailActivity.class, new Intent(app, ContactDetailActivity.class).putExtra("contact", two)), R.id.reminder);
        add = follow(AddReminderActivity.class);
        ShadowDialog.getLatestDialog().cancel();
        idle();
        click(add, R.id.accept);
        assertTrue(screen(add).contains("یک مخاطب انتخاب کنید."));
        // Bob has no phone, so the default type is refused; after the silent option the type is
        // stored as NOTIFICATION and the number as null.
        Contact bob = contact("Bob");
        click(start(ContactDetailActivity.class, new Intent(app, ContactDetailActivity.class).putExtra("contact", bob)), R.id.reminder);
        add = follow(AddReminderActivity.class);
        click(add, R.id.accept);
        assertTrue(screen(add).contains("برای ارسال پیامک مخاطب باید حداقل یک تلفن داشته باشد."));
        click(add, R.id.silent);
        click(add, R.id.accept);
        assertTrue(screen(add).contains("یک پیام وارد کنید."));
        ((EditText) add.findViewById(R.id.msg)).setText("hi");
        // Each date box is clicked twice, and the date still counts as unset: accept asks for the
        // date, then for the time once a date is picked.
        for (int box : new int[] {R.id.year_check, R.id.year_check, R.id.month_check, R.id.month_check, R.id.day_check, R.id.day_check})
            click(add, box);
        click(add, R.id.accept);
        assertTrue(screen(add).contains("تاریخ را مشخص نمایید."));
        pick(add, R.id.date_picker, "Datepickerdialog", 1405, 10, 5);
        click(add, R.id.accept);
        assertTrue(screen(add).contains("ساعت را مشخص نمایید."));
        assertFalse(add.isFinishing());
        pick(add, R.id.time_picker, "Timepickerdialog", 7, 5);
        // One more click on the year box makes the date repeat every year: the summary drops the
        // year, keeps month 10 and day 5, and shows the time unpadded as 7:5.
        click(add, R.id.year_check);
        assertTrue(screen(add).contains("هر سال\nماه 10\nروز 5\n7:5\n"));
        // Expected in storage: no number, the year as -1 for every year, and month 11, the picked
        // day's month counted from zero.
        click(add, R.id.accept);
        // 1405/10/5 is 26 December 2026
        assertEquals(bob.getCid() + " null hi NOTIFICATION -1/11/26 7:5", stored());
    }

    @Test
    public void listShowsAReminderWhoseDetailsDeleteIt() throws Exception {
        // The time sets year and day but no month, so the details are expected to show that year,
        // every month and that day.
        Calendar today = Calendar.getInstance();
        CalendarUtils persian = new CalendarUtils(today);
        Time t = new Time();
        t.setYear(today.get(Calendar.YEAR));
        t.setDay(today.get(Calendar.DAY_OF_MONTH));
        t.setHour(7);
        t.setMin(5);
        store(contact("Bob"), ReminderType.NOTIFICATION, "hi", t);
        openReminders();
        ActivityController<ReminderManagerActivity> list = Robolectric.buildActivity(ReminderManagerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        ListView rows = (ListView) list.get().findViewById(R.id.list);
        assertEquals("Bob\nhi\n", texts(rows));
        ImageView type = (ImageView) rows.getChildAt(0).findViewById(R.id.type);
        // The row's icon is the notification drawable, matching the reminder's type.
        assertEquals(R.drawable.notification_black, shadowOf(type.getDrawable()).getCreatedFromResId());
        shadowOf(rows).performItemClick(0);
        idle();
        ReminderDetailsActivity details = follow(ReminderDetailsActivity.class);
        assertEquals("یادآور\nمخاطب\nBob\nاعلان\nhi\nزمان\nسال " + persian.getIranianYear()
                + "\nهر ماه\nروز " + persian.getIranianDay() + "\n7:5\n", screen(details));
        confirmDelete(details);
        assertTrue(details.isFinishing());
        // Opened without a reminder, the details screen still closes after a confirmed delete.
        ReminderDetailsActivity none = start(ReminderDetailsActivity.class, new Intent(app, ReminderDetailsActivity.class));
        confirmDelete(none);
        assertTrue(none.isFinishing());
        // Pausing and resuming reloads the list, which is now empty.
        list.pause().resume();
        assertEquals("یادآورها\nموردی برای نمایش وجود ندارد.\n", screen(list.get()));
    }

    @Test
    public void dueRemindersFireOnceOnTheRepeatingAlarm() throws Exception {
        // Each MediaPlayer made during the test is recorded, so the alarm screens' playback can be
        // checked in creation order.
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The default alarm sound gets a one-minute clip in the shadow player so that it can be
        // prepared and played.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        Contact ali = contact("Ali", "0912111");
        // Five reminders share the next minute and one comes two minutes later; only the five are
        // due on the coming tick.
        Calendar at = soon();
        store(ali, ReminderType.SMS, "sms", every(at));
        store(ali, ReminderType.SMS, "sms2", every(at));
        store(ali, ReminderType.NOTIFICATION, "note", every(at));
        store(ali, ReminderType.ALARM, "one", every(at));
        store(ali, ReminderType.ALARM, "two", every(at));
        at.add(Calendar.MINUTE, 2);
        store(ali, ReminderType.NOTIFICATION, "later", every(at));
        app.setNextAlarm();
        tick();
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // The two SMS can go out in either order, so the last one sent may be either message.
        assertTrue(sms.getText(), (sms.getDestinationAddress() + " " + sms.getText()).matches("0912111 sms2?"));
        // Both sends share one PendingIntent: each report reaches every receiver still registered.
        for (int i = 0; i < 2; i++) {
            sms.getSentIntent().send(app, Activity.RESULT_OK, null);
            idle();
        }
        // Though each report reached both receivers, the sent box, sorted by body, is expected to
        // hold each message once.
        String kept = "";
        try (Cursor sent = app.getContentResolver().query(Uri.parse("content://sms/sent"), null, null, null, "body")) {
            while (sent.moveToNext())
                kept += sent.getString(sent.getColumnIndex("address")) + " " + sent.getString(sent.getColumnIndex("body")) + "\n";
        }
        assertEquals("0912111 sms\n0912111 sms2\n", kept);
        // Only the due notification is posted; "later" waits for its own minute.
        assertEquals("[note]", notifications().toString());
        String shown = "";
        // Each alarm reminder opens its own alarm screen, whose player plays until the positive
        // button of its dialog is pressed.
        for (int i = 0; i < 2; i++) {
            start(AlarmActivity.class, shadowOf(app).getNextStartedActivity());
            assertTrue(players.get(i).isPlaying());
            Dialog dialog = ShadowDialog.getLatestDialog();
            shown += texts(dialog.getWindow().getDecorView());
            dialog.findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
            idle();
            assertFalse(players.get(i).isPlaying());
        }
        // The two screens may come in either order, but between them both messages must appear.
        assertTrue(shown, shown.matches("یادآور برای Ali\nتایید\n(one|two)\nیادآور برای Ali\nتایید\n(one|two)\n") && shown.contains("one") && shown.contains("two"));
        // After clearing the last SMS, a second tick at once is expected to repeat none of the
        // fired reminders: no SMS, no new notification, no alarm screen.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        tick();
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertEquals("[note]", notifications().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void alarmTakesTheNextGroupWithinItsMinuteAndSkipsRecentlyUsedOnes() throws Exception {
        Contact ali = contact("Ali", "0912111");
        // a repeats every day, b every year on this month and day, and "past" only in last year,
        // so the next group is a and b while past is not due.
        Calendar at = soon();
        Time everyYear = every(at);
        everyYear.setMonth(at.get(Calendar.MONTH));
        everyYear.setDay(at.get(Calendar.DAY_OF_MONTH));
        Time lastYear = every(at);
        lastYear.setYear(at.get(Calendar.YEAR) - 1);
        Reminder a = store(ali, ReminderType.NOTIFICATION, "a", every(at));
        Reminder b = store(ali, ReminderType.NOTIFICATION, "b", everyYear);
        store(ali, ReminderType.NOTIFICATION, "past", lastYear);
        at.add(Calendar.MINUTE, 2);
        Reminder c = store(ali, ReminderType.NOTIFICATION, "c", every(at));
        app.setNextAlarm();
        assertEquals(new HashSet<>(Arrays.asList(a.getId(), b.getId())), new HashSet<>(app.getNextReminderIds()));
        // With a used 31 minutes ago and b 10 minutes ago, the tick shows only a: a reminder used
        // ten minutes before is skipped, while one used thirty-one minutes before fires.
        a.setUsed(System.currentTimeMillis() - 31 * 60000);
        b.setUsed(System.currentTimeMillis() - 10 * 60000);
        db().getRemindersDao().update(a);
        db().getRemindersDao().update(b);
        tick();
        assertEquals("[a]", notifications().toString());
        // With a and b gone, c becomes the next group, but a tick before c's minute posts nothing
        // new.
        db().getRemindersDao().delete(Arrays.asList(a, b));
        app.setNextAlarm();
        assertEquals(Arrays.asList(c.getId()), app.getNextReminderIds());
        tick();
        assertEquals("[a]", notifications().toString());
    }

    @Test
    public void remindersOfConsecutiveMinutesEachFireAtTheirOwnMinuteThoughOneIsDeleted() throws Exception {
        Contact ali = contact("Ali", "0912111");
        Calendar at = soon();
        // Two reminders share the first minute, and b comes one minute after them.
        Reminder deleted = store(ali, ReminderType.NOTIFICATION, "deleted", every(at));
        store(ali, ReminderType.NOTIFICATION, "a", every(at));
        at.add(Calendar.MINUTE, 1);
        store(ali, ReminderType.NOTIFICATION, "b", every(at));
        app.setNextAlarm();
        List<Integer> chosen = app.getNextReminderIds();
        db().getRemindersDao().deleteById(deleted.getId());
        tick();
        assertEquals("[a]", notifications().toString());
        // Ids chosen before the delete still name it: it is skipped, and so is the used one.
        Alarm.alarm(app, chosen, db(), 0);
        assertEquals("[a]", notifications().toString());
        // Waits until the first reminder's minute has begun.
        at.add(Calendar.MINUTE, -1);
        at.set(Calendar.SECOND, 1);
        Thread.sleep(Math.max(0, at.getTimeInMillis() - System.currentTimeMillis()));
        tick();
        assertEquals("[a, b]", notifications().toString());
    }

    /** The one stored reminder: contact id, number, message, type, date (Gregorian) and time. */
    private String stored() throws Exception {
        // The time is queried by the id the reminder holds, and its fields are read from that
        // query.
        Reminder r = db().getRemindersDao().queryForAll().get(0);
        Time t = db().getTimesDao().queryForId(r.getTime().getId());
        return r.getContact().getCid() + " " + r.getNumber() + " " + r.getMessage() + " " + r.getType() + " "
                + t.getYear() + "/" + t.getMonth() + "/" + t.getDay() + " " + t.getHour() + ":" + t.getMin();
    }

    /**
     * saveContact returns the new contact's cid, which is used to read the stored contact back
     * from the database.
     */
    private Contact contact(String name, String... phones) throws Exception {
        Contact contact = new Contact();
        contact.setName(name);
        contact.setPhones(Arrays.asList(phones));
        return db().getContactsDao().queryForId(ContactOperations.saveContact(contact, null, null, app.getContentResolver(), db()));
    }

    /** An every-day time at the hour and minute of the given moment. */
    private static Time every(Calendar at) {
        Time time = new Time();
        time.setHour(at.get(Calendar.HOUR_OF_DAY));
        time.setMin(at.get(Calendar.MINUTE));
        return time;
    }

    /**
     * The time is created first so that it has an id when the reminder that refers to it is
     * created; the number is the first phone, or null for a contact without one.
     */
    private Reminder store(Contact contact, ReminderType type, String message, Time time) throws Exception {
        Reminder reminder = new Reminder();
        reminder.setContact(contact);
        reminder.setNumber(contact.getPhones().isEmpty() ? null : contact.getPhones().get(0));
        reminder.setType(type);
        reminder.setMessage(message);
        reminder.setTime(time);
        db().getTimesDao().create(time);
        db().getRemindersDao().create(reminder);
        return reminder;
    }

    /** The next minute, at least ten seconds ahead: a reminder then is due on the coming tick. */
    private static Calendar soon() throws InterruptedException {
        // From second 50 on, it sleeps to one second into the next minute: at second 55 that is
        // (61 - 55) * 1000 = 6000 ms. The moment returned is one minute after now, so its minute
        // begins 11 to 60 seconds later.
        int second = Calendar.getInstance().get(Calendar.SECOND);
        if (second >= 50)
            Thread.sleep((61 - second) * 1000L);
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, 1);
        return at;
    }

    private void tick() {
        // Fires whichever alarm is scheduled next, then idles so the work it starts finishes
        // before the checks.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle();
    }

    /**
     * Collects the text of each posted notification, in the order the shadow manager returns them.
     */
    private List<String> notifications() {
        List<String> texts = new ArrayList<>();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            texts.add(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        return texts;
    }

    private void openReminders() {
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        click(main, R.id.menu);
        // Row 1 of the main menu opens the reminders list.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(1);
        idle();
    }

    /** Opens a Persian picker, sets its number pickers in order and presses OK. */
    private static void pick(Activity screen, int button, String tag, int... values) {
        click(screen, button);
        // Runs the pending fragment transaction so the picker's dialog fragment exists when it is
        // looked up by tag.
        screen.getFragmentManager().executePendingTransactions();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) screen.getFragmentManager().findFragmentByTag(tag)).getDialog();
        List<NumberPicker> pickers = new ArrayList<>();
        // Number pickers are collected depth-first in view order and set from values in that
        // order; passing more values than there are pickers fails on get.
        collect(dialog.getWindow().getDecorView(), pickers);
        for (int i = 0; i < values.length; i++)
            pickers.get(i).setValue(values[i]);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void collect(View view, List<NumberPicker> pickers) {
        if (view instanceof NumberPicker)
            pickers.add((NumberPicker) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), pickers);
    }
}
