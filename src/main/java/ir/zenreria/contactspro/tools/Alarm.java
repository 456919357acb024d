/*
 * Schedules and fires contact reminders kept in the database behind DBHelper, and sends text
 * messages. getTime turns a stored Time, where -1 marks a field that matches any value, into the
 * next future moment. nextReminder sorts reminders by that moment and groups the earliest ones
 * together. setAlarm uses nextReminder to find the next group's ids, and alarm later reloads those
 * ids and acts on each reminder that is due. The SMS helpers wrap SmsManager, and sendAndStoreSMS
 * also records a sent message in the phone's message store.
 */
package ir.zenreria.contactspro.tools;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.Uri;
import android.telephony.SmsManager;
import android.util.Log;

import ir.zenreria.contactspro.R;
import ir.zenreria.contactspro.activity.AlarmActivity;
import ir.zenreria.contactspro.db.DBHelper;
import ir.zenreria.contactspro.model.Contact;
import ir.zenreria.contactspro.model.Reminder;
import ir.zenreria.contactspro.model.Time;
import ir.zenreria.contactspro.receiver.ReminderReceiver;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Alarm {
    /**
     * Returns the ids of the earliest group of upcoming reminders, or an empty list when none has
     * a future time. Each pass adds the group's ids to unavailable, so the next call to
     * nextReminder moves on to a later group. The loop repeats only while the group's time has
     * already passed.
     */
    public static List<Integer> setAlarm(DBHelper dbHelper) throws SQLException {
        long time = 0;
        Set<Integer> unavailable = new HashSet<>();

        List<Reminder> nextReminders;
        do {
            nextReminders = nextReminder(unavailable, dbHelper);
            if (nextReminders != null) {
                time = getTime(nextReminders.get(0).getTime());
                for (Reminder nextReminder : nextReminders) {
                    unavailable.add(nextReminder.getId());
                }
            }
        } while (System.currentTimeMillis() > time && nextReminders != null);
        List<Integer> ids = new ArrayList<>();
        if (nextReminders != null) {
            for (Reminder nextReminder : nextReminders) {
                ids.add(nextReminder.getId());
            }
        }
        return ids;

    }

    /**
     * Request code 0 and flags 0 make repeated calls match the same PendingIntent, so AlarmManager
     * replaces the earlier schedule instead of adding a second one. The first trigger is one
     * interval from now.
     */
    public static void setRepeatingAlarm(Context context, long interval) {
        Intent intent = new Intent(context, ReminderReceiver.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        long time = System.currentTimeMillis() + interval;
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time, interval, pendingIntent);
    }

    /**
     * Returns null when there are no reminders, or when every reminder is skipped because it is in
     * unavailable or has no future time.
     */
    private static List<Reminder> nextReminder(Set<Integer> unavailable, DBHelper dbHelper) throws SQLException {
        List<Reminder> reminders = dbHelper.getRemindersDao().queryForAll();

        if (reminders != null && !reminders.isEmpty()) {
            for (Reminder reminder : reminders) {
                // Each reminder's Time is reloaded by id, since getTime below reads its fields.
                int id = reminder.getTime().getId();
                reminder.setTime(dbHelper.getTimesDao().queryForId(id));
            }
            Collections.sort(reminders, new Comparator<Reminder>() {
                @Override
                public int compare(Reminder lhs, Reminder rhs) {
                    long x = getTime(lhs.getTime());
                    long y = getTime(rhs.getTime());
                    return x > y ? 1 : x < y ? -1 : 0;
                }
            });
            List<Reminder> result = new ArrayList<>();
            for (Reminder reminder : reminders) {
                long time = getTime(reminder.getTime());
                // Long.MAX_VALUE is getTime's mark for a time with no future occurrence.
                if (time == Long.MAX_VALUE || unavailable.contains(reminder.getId())) continue;
                if (result.isEmpty()) {
                    result.add(reminder);
                } else {
                    long firstTime = getTime(result.get(0).getTime());
                    // The window is measured from the first reminder and not chained. Seconds are
                    // zeroed, but milliseconds come from the current clock, so reminders in the
                    // same minute differ by well under 35000 ms. Example: 10:00 is taken, a second
                    // 10:00 is added, and 10:01 lies about 60000 ms away, which ends the group.
                    if (time > firstTime - 35000 && time < firstTime + 35000) {
                        result.add(reminder);
                    } else {
                        break;
                    }
                }
            }
            return result.isEmpty() ? null : result;
        }
        return null;
    }

    /**
     * Builds up to eight candidates from the current and next year, month and day wherever a field
     * is -1. It returns the earliest one strictly after now, or Long.MAX_VALUE. Example: with the
     * date free, hour 9 and minute 0, at 10:00 on the 15th, the 15th at 9:00 is past, so the
     * result is the 16th at 9:00.
     */
    private static long getTime(Time time) {
        Calendar c = Calendar.getInstance();
        List<Calendar> cs = new ArrayList<>();

        List<Integer> years = new ArrayList<>();
        List<Integer> months = new ArrayList<>();
        List<Integer> days = new ArrayList<>();
        if (time.getYear() != -1) {
            years.add(time.getYear());
        } else {
            years.add(c.get(Calendar.YEAR));
            years.add(c.get(Calendar.YEAR) + 1);
        }
        if (time.getMonth() != -1) {
            months.add(time.getMonth());
        } else {
            // These are Calendar's zero-based months. Calendar's default lenient mode rolls month
            // 12 or a day past the month's end into the following month or year.
            months.add(c.get(Calendar.MONTH));
            months.add(c.get(Calendar.MONTH) + 1);
        }
        if (time.getDay() != -1) {
            days.add(time.getDay());
        } else {
            days.add(c.get(Calendar.DAY_OF_MONTH));
            days.add(c.get(Calendar.DAY_OF_MONTH) + 1);
        }
        for (int year : years) {
            for (int month : months) {
                for (int day : days) {
                    Calendar candidate = Calendar.getInstance();
                    candidate.set(Calendar.YEAR, year);
                    candidate.set(Calendar.MONTH, month);
                    candidate.set(Calendar.DAY_OF_MONTH, day);
                    candidate.set(Calendar.HOUR_OF_DAY, time.getHour());
                    candidate.set(Calendar.MINUTE, time.getMin());
                    candidate.set(Calendar.SECOND, 0);
                    cs.add(candidate);
                }
            }
        }
        Collections.sort(cs, new Comparator<Calendar>() {
            @Override
            public int compare(Calendar lhs, Calendar rhs) {
                return lhs.getTimeInMillis() > rhs.getTimeInMillis() ? 1 : lhs.getTimeInMillis() < rhs.getTimeInMillis() ? -1 : 0;
            }
        });

        for (Calendar calendar : cs) {
            if (System.currentTimeMillis() < calendar.getTimeInMillis()) {
                return calendar.getTimeInMillis();
            }
        }
        return Long.MAX_VALUE;
    }


    /**
     * Returns notificationCode advanced once per notification shown. The caller can pass it back
     * on the next call, so a new notification gets its own id and does not replace an older one.
     */
    public static int alarm(Context context, List<Integer> ids, DBHelper dbHelper, int notificationCode) {
        ArrayList<Intent> intents = new ArrayList<>();
        if (!ids.isEmpty()) {
            for (int id : ids) {
                Reminder reminder = null;
                try {
                    reminder = dbHelper.getRemindersDao().queryForId(id);
                    // A reminder deleted since it was scheduled is not found, and is skipped below.
                    if (reminder != null)
                        reminder.setTime(dbHelper.getTimesDao().queryForId(reminder.getTime().getId()));
                } catch (SQLException e) {
                    Log.e("error", e.getMessage(), e);
                }
                // A reminder fires if it was never used or was last used at least 30 minutes ago.
                // The 30-minute gap keeps one occurrence from firing twice.
                if (reminder != null &&
                        (reminder.getUsed() == 0 || System.currentTimeMillis() - reminder.getUsed() >= 1000 * 60 * 30)) {
                    long time = getTime(reminder.getTime());
                    // Only a reminder whose next occurrence is within one minute of now is acted
                    // on. This tolerates a little drift between when the alarm was scheduled and
                    // when this runs.
                    if (time >= System.currentTimeMillis() - 60 * 1000 && time <= System.currentTimeMillis() + 60 * 1000) {
                        // The name stays empty if the contact is missing or its lookup fails.
                        String name = "";
                        try {
                            Contact contact = dbHelper.getContactsDao().queryForId(reminder.getContact().getCid());
                            if (contact != null)
                                name = contact.getName();
                        } catch (SQLException e) {
                            Log.e("error", e.getMessage(), e);
                        }
                        switch (reminder.getType()) {
                            case SMS:
                                sendAndStoreSMS(reminder.getNumber(), reminder.getMessage(), context);
                                break;
                            case NOTIFICATION:
                                showNotification(name, reminder.getMessage(), context, notificationCode);
                                notificationCode++;
                                break;
                            case ALARM:
                                Intent intent = new Intent(context, AlarmActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("name", name);
                                intent.putExtra("msg", reminder.getMessage());
                                intents.add(intent);
                                break;
                        }
                        // The used time is stamped for every reminder type, so that the 30-minute
                        // check above holds it back on the next run.
                        reminder.setUsed(System.currentTimeMillis());
                        try {
                            dbHelper.getRemindersDao().update(reminder);
                        } catch (SQLException e) {
                            Log.e("error", e.getMessage(), e);
                        }
                    }
                }

            }
        }
        // Only the first alarm intent is started. Any others travel with it as the "intents"
        // parcelable list extra, so several ALARM reminders in one group open a single activity.
        if(!intents.isEmpty()){
            Intent intent = intents.remove(0);
            intent.putParcelableArrayListExtra("intents",intents);
            context.startActivity(intent);
        }
        return notificationCode;
    }

    /**
     * Sends without sent or delivery reports. Any exception is logged and not thrown.
     */
    public static void sendSMS(String phoneNo, String msg) {
        try {
            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(phoneNo, null, msg, null, null);
        } catch (Exception ex) {
            Log.e("error", ex.getMessage(), ex);
        }
    }

    /**
     * The id is passed to notify, so calling again with the same id replaces that notification.
     * The title is a fixed prefix, a newline, then the contact name.
     */
    private static void showNotification(String name, String msg, Context context, int id) {
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification notification = new Notification.Builder(context)
                .setContentTitle("یادآور \n" + name)
                .setContentText(msg)
                .setSmallIcon(R.drawable.reminder)
                .setContentIntent(null)
                .setSound(sound)
                .getNotification();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, notification);
    }

    public static void sendAndStoreSMS(final String phoneNumber, final String message, final Context context) {


        String SENT = "SMS_SENT";

        PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
                new Intent(SENT), 0);

        //---when the SMS has been sent---
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                // Each send registers its own receiver, so it leaves once it has had its report.
                context.getApplicationContext().unregisterReceiver(this);
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        ContentValues values = new ContentValues();
                        values.put("address", phoneNumber);// phone number to send
                        values.put("date", System.currentTimeMillis() + "");
                        values.put("read", "1"); // if you want to mark is as unread set to 0
                        values.put("type", "2"); // 2 means sent message
                        values.put("body", message);
                        Uri uri = Uri.parse("content://sms/");
                        context.getContentResolver().insert(uri, values);
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        break;
                }
            }
        }, new IntentFilter(SENT));
        SmsManager sms = SmsManager.getDefault();
        sms.sendTextMessage(phoneNumber, null, message, sentPI, null);


    }


    /**
     * Requests both sent and delivery reports. Each one launches an activity, with a status extra
     * of 0 for sent and 1 for delivered. The two intents have different actions, so their
     * PendingIntents stay distinct even though both use request code 0.
     */
    public static void sendSMS(String number, String message, Context context) {
        Intent sentIntent = new Intent(
                "in.wptrafficanalyzer.activity.status.sent");

        sentIntent.putExtra("number", number);

        sentIntent.putExtra("status", 0);

        Intent deliveredIntent = new Intent(
                "in.wptrafficanalyzer.activity.status.delivered");

        deliveredIntent.putExtra("number", number);

        deliveredIntent.putExtra("status", 1);

        PendingIntent piSent = PendingIntent.getActivity(context, 0, sentIntent,
                PendingIntent.FLAG_ONE_SHOT);

        PendingIntent piDelivered = PendingIntent.getActivity(context, 0,
                deliveredIntent, PendingIntent.FLAG_ONE_SHOT);

        SmsManager smsManager = SmsManager.getDefault();

        smsManager.sendTextMessage(number, null, message, piSent,
                piDelivered);
    }

}
