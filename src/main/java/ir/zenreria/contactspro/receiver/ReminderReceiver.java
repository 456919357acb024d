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
        List<Integer> ids = application.getNextReminderIds();
        // Alarms run only when there are ids, but the next alarm is always scheduled so the chain
        // keeps going.
        if (ids != null && !ids.isEmpty()) {

            DBHelper dbHelper = OpenHelperManager.getHelper(context, DBHelper.class);
            try {
                notificationId = Alarm.alarm(context, ids, dbHelper, notificationId);
            } catch (Exception e) {
                Log.e("error", e.getMessage(), e);
            }
        }

        // This runs even after an alarm fails, so one bad reminder does not stop the following
        // ones.
        try {
            application.setNextAlarm();
        } catch (Exception e) {
            Log.e("error", e.getMessage(), e);
        }
    }
}
