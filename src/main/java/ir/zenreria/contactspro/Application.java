/*
 * Sets up process-wide state at app start: it opens the ORMLite database helper, schedules alarms
 * through Alarm, initialises Once and starts SilentManagerService. It also holds a refresh flag
 * and the id list from the last scheduling, which callers read and write through the accessors.
 */
package ir.zenreria.contactspro;

import android.content.Intent;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import ir.zenreria.contactspro.db.DBHelper;
import ir.zenreria.contactspro.service.SilentManagerService;
import ir.zenreria.contactspro.tools.Alarm;

import java.util.List;

import jonathanfinerty.once.Once;

public class Application extends android.app.Application {

    public static final String FONT_NAME = "IRANSansMobile.ttf";
    private static final long REMINDER_INTERVAL = 60000;
    private DBHelper dbHelper;
    /**
     * Stays false until a caller sets it; needRefresh only reports it.
     */
    private boolean refresh;
    private List<Integer> nextReminderIds;

    @Override
    public void onCreate() {
        super.onCreate();
        // The helper must exist before setNextAlarm, which passes it to Alarm.setAlarm.
        dbHelper = OpenHelperManager.getHelper(getBaseContext(), DBHelper.class);
        setNextAlarm();
        // Repeats every REMINDER_INTERVAL milliseconds, so 60000 ms is once a minute.
        Alarm.setRepeatingAlarm(this, REMINDER_INTERVAL);
        Once.initialise(this);

        Intent intent = new Intent(this, SilentManagerService.class);
        this.startService(intent);
    }

    public void setNextAlarm() {
        try {
            // If this throws, the error is only logged and the previous id list is kept.
            nextReminderIds = Alarm.setAlarm(dbHelper);
        } catch (Exception e) {
            Log.e("error", e.getMessage(), e);
        }
    }

    public boolean needRefresh() {
        return refresh;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public List<Integer> getNextReminderIds() {
        return nextReminderIds;
    }

    public void setNextReminderIds(List<Integer> nextReminderIds) {
        this.nextReminderIds = nextReminderIds;
    }
}
