package ir.zenreria.contactspro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import ir.zenreria.contactspro.Application;
import ir.zenreria.contactspro.db.DBHelper;
import ir.zenreria.contactspro.tools.Alarm;

import java.util.List;

public class ReminderReceiver extends BroadcastReceiver {

    /**
     * Passed into Alarm.alarm and replaced by its result on each broadcast.
     */
    private int notificationId = 0;

    @Override
    public void onReceive(Context context, Intent intent) {

        Application application = (Application) context.getApplicationContext();
        // The group is chosen at this delivery, so a group whose minute has just passed gives way
        // to the next one, and reminders deleted or restored since the last delivery are seen.
        try {
            application.setNextAlarm();
        } catch (Exception e) {
            Log.e("error", e.getMessage(), e);
        }
        List<Integer> ids = application.getNextReminderIds();
        // Alarms run only when there are ids.
        if (ids != null && !ids.isEmpty()) {

            DBHelper dbHelper = OpenHelperManager.getHelper(context, DBHelper.class);
            try {
                notificationId = Alarm.alarm(context, ids, dbHelper, notificationId);
            } catch (Exception e) {
                Log.e("error", e.getMessage(), e);
            } finally {
                OpenHelperManager.releaseHelper();
            }
        }
    }
}
