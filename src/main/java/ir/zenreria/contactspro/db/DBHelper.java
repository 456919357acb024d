/*
 * Opens the app's SQLite database through ORMLite and keeps one DAO each for contacts, reminders,
 * times and silent rules. onCreate builds the four tables. onUpgrade reads every contact, reminder
 * and silent row into memory, drops all four tables, rebuilds them through onCreate and writes
 * those rows back, so a schema change is applied by copying rather than by altering tables. Each
 * DAO getter creates its DAO on first use and caches it in a field, which the matching setter can
 * replace; onUpgrade itself goes through these getters.
 */
package ir.zenreria.contactspro.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import ir.zenreria.contactspro.R;
import ir.zenreria.contactspro.model.Contact;
import ir.zenreria.contactspro.model.Reminder;
import ir.zenreria.contactspro.model.Silent;
import ir.zenreria.contactspro.model.Time;

import java.sql.SQLException;
import java.util.List;

public class DBHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "contacts_pro.db";
    /**
     * Raising this number makes the next open of an existing database run onUpgrade, which drops
     * and refills every table.
     */
    private static final int DATABASE_VERSION = 13;

    private Dao<Contact, String> contactsDao;
    private Dao<Reminder, Integer> remindersDao;
    private Dao<Time, Integer> timesDao;
    private Dao<Silent, Integer> silentsDao;

    public DBHelper(Context context) {
        // ORMLite reads table configurations from the raw ormlite_config resource when it creates
        // DAOs.
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {

            // onUpgrade calls this method too, so the tables created here are the schema every
            // upgrade ends with.
            TableUtils.createTable(connectionSource, Contact.class);
            TableUtils.createTable(connectionSource, Reminder.class);
            TableUtils.createTable(connectionSource, Time.class);
            TableUtils.createTable(connectionSource, Silent.class);

        } catch (SQLException e) {
            Log.e("error", "Unable to create databases", e);
            // Thrown on, so the database is not marked as made at this version.
            throw new RuntimeException(e);
        }


    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {

        try {

            // All rows are read before any table is dropped, and they are held only in memory
            // until they are written back.
            List<Contact> contacts = getContactsDao().queryForAll();
            List<Reminder> reminders = getRemindersDao().queryForAll();
            for (Reminder reminder : reminders) {
                // Each reminder's time is replaced with the row loaded by its id.
                // reminder.getTime() must not be null here, and queryForId gives null when no such
                // time row exists.
                Time reminderTime = getTimesDao().queryForId(reminder.getTime().getId());
                reminder.setTime(reminderTime);

            }
            List<Silent> silents = getSilentsDao().queryForAll();

            // The true flag makes a missing table be skipped rather than fail the upgrade.
            TableUtils.dropTable(connectionSource, Contact.class, true);
            TableUtils.dropTable(connectionSource, Reminder.class, true);
            TableUtils.dropTable(connectionSource, Time.class, true);
            TableUtils.dropTable(connectionSource, Silent.class, true);

            // Rebuilds the tables with the current schema; a failure undoes the whole upgrade.
            onCreate(database, connectionSource);
            // createIfNotExists inserts an object only when no row has its id, so an object whose
            // id repeats in the saved list goes in once.
            for (Contact contact : contacts) {
                getContactsDao().createIfNotExists(contact);
            }

            for (Reminder reminder : reminders) {
                getRemindersDao().createIfNotExists(reminder);
            }

            for (Silent silent : silents) {
                getSilentsDao().createIfNotExists(silent);
            }

        } catch (SQLException e) {
            Log.e("error", "Unable to upgrade database from version " + oldVersion + " to " +
                    "new " + newVersion, e);
            // Thrown on, so the upgrade's transaction is rolled back and the version stays old.
            throw new RuntimeException(e);
        }


    }

    /**
     * Empties only the contacts table by dropping and recreating it; the other tables keep their
     * rows, and an error is printed rather than thrown.
     */
    public void drop() {
        try {
            TableUtils.dropTable(connectionSource, Contact.class, true);
            TableUtils.createTable(connectionSource, Contact.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the DAO on the first call and keeps it. initialize runs on every call, and
     * SQLExceptions from either step are logged, not thrown.
     */
    public Dao<Contact, String> getContactsDao() {
        if (contactsDao == null) {
            try {
                contactsDao = getDao(Contact.class);
            } catch (SQLException e) {
                Log.e("error", e.getMessage(), e);
            }
        }
        try {
            ((BaseDaoImpl) contactsDao).initialize();
        } catch (SQLException e) {
            Log.e("error", e.getMessage(), e);
        }
        return contactsDao;
    }

    /**
     * The getter still casts a DAO set here to BaseDaoImpl, so it must be one.
     */
    public void setContactsDao(Dao<Contact, String> contactsDao) {
        this.contactsDao = contactsDao;
    }

    /**
     * Uses the same lazy build, initialize and log steps as getContactsDao.
     */
    public Dao<Reminder, Integer> getRemindersDao() {
        if (remindersDao == null) {
            try {
                remindersDao = getDao(Reminder.class);
            } catch (SQLException e) {
                Log.e("error", e.getMessage(), e);
            }
        }
        try {
            ((BaseDaoImpl) remindersDao).initialize();
        } catch (SQLException e) {
            Log.e("error", e.getMessage(), e);
        }
        return remindersDao;
    }

    public void setRemindersDao(Dao<Reminder, Integer> remindersDao) {
        this.remindersDao = remindersDao;
    }

    public Dao<Time, Integer> getTimesDao() {
        if (timesDao == null) {
            try {
                timesDao = getDao(Time.class);
            } catch (SQLException e) {
                Log.e("error", e.getMessage(), e);
            }
        }

        try {
            ((BaseDaoImpl) timesDao).initialize();
        } catch (SQLException e) {
            Log.e("error", e.getMessage(), e);
        }
        return timesDao;
    }

    public void setTimesDao(Dao<Time, Integer> timesDao) {
        this.timesDao = timesDao;
    }

    public Dao<Silent, Integer> getSilentsDao() {
        if (silentsDao == null) {
            try {
                silentsDao = getDao(Silent.class);
            } catch (SQLException e) {
                Log.e("error", e.getMessage(), e);
            }
        }

        try {
            ((BaseDaoImpl) silentsDao).initialize();
        } catch (SQLException e) {
            Log.e("error", e.getMessage(), e);
        }
        return silentsDao;
    }

    public void setSilentsDao(Dao<Silent, Integer> silentsDao) {
        this.silentsDao = silentsDao;
    }
}
