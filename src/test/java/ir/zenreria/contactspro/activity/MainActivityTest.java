/*
 * Robolectric tests of the main screen and its start-up: an upgrade that throws leaves the
 * database at its old version, the tabs split device contacts by star and reload when the screen
 * returns, an empty tab shows the empty-list text, and the tutorial opens only on the first start.
 * The tab helper is the shared read path: it selects a tab, lets queued work finish and returns
 * the list's text.
 */
package ir.zenreria.contactspro.activity;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.design.widget.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import ir.zenreria.contactspro.AppTest;
import ir.zenreria.contactspro.R;
import ir.zenreria.contactspro.db.ContactOperations;
import ir.zenreria.contactspro.db.DBHelper;
import ir.zenreria.contactspro.model.Contact;
import ir.zenreria.contactspro.service.SilentManagerService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    /**
     * idle() runs between selecting and reading so the text comes from the chosen tab's list.
     */
    private static String tab(MainActivity screen, int position) {
        ((TabLayout) screen.findViewById(R.id.tabs)).getTabAt(position).select();
        idle();
        return texts(screen.findViewById(R.id.list));
    }

    /** A database of an older version that the upgrade cannot read stays at that version. */
    @Test
    public void aFailedUpgradeKeepsTheOldDatabase() {
        // The reminders table is rebuilt with only an id and a message column plus one row, and
        // the version is set back to 12, so the next helper that opens the file runs its upgrade
        // from 12 over data it is expected to fail on.
        SQLiteDatabase old = db().getWritableDatabase();
        old.execSQL("DROP TABLE reminders");
        old.execSQL("CREATE TABLE reminders (id INTEGER PRIMARY KEY, message VARCHAR)");
        old.execSQL("INSERT INTO reminders (message) VALUES ('call him')");
        old.setVersion(12);
        db().close();
        assertThrows(RuntimeException.class, () -> new DBHelper(app).getWritableDatabase());
        // Reopening read-only, outside DBHelper, shows whether the failed upgrade committed a new
        // version; it is expected to still read 12.
        assertEquals(12, SQLiteDatabase.openDatabase(app.getDatabasePath("contacts_pro.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY).getVersion());
    }

    @Test
    public void startShowsTheDevicesContactsAndRefreshesOnReturn() {
        // The boolean marks the star: tab 0 lists only starred contacts, so starred Ali appears in
        // both tabs and Sara only in tab 1 until she is starred.
        String sara = deviceContact("Sara", false, "09120000001");
        deviceContact("Ali", true, "09120000002");
        assertEquals(SilentManagerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity screen = controller.get();
        idle();
        assertTrue(tab(screen, 1).contains("Sara"));
        assertTrue(tab(screen, 1).contains("Ali"));
        assertTrue(tab(screen, 0).contains("Ali"));
        assertFalse(tab(screen, 0).contains("Sara"));

        // While the screen is stopped, Sara is starred through ContactOperations; on return the
        // screen is expected to reload, show her in tab 0 and clear the app's refresh flag.
        controller.pause().stop();
        Contact contact = ContactOperations.load(sara, app.getContentResolver(), db());
        contact.setStar(true);
        ContactOperations.updateStar(contact, app.getContentResolver(), app, db());
        controller.restart().resume();
        idle();
        assertTrue(tab(screen, 0).contains("Sara"));
        assertFalse(app.needRefresh());
    }

    @Test
    public void anEmptyTabSaysSo() {
        MainActivity screen = start(MainActivity.class, new Intent(app, MainActivity.class));
        idle();
        assertEquals(app.getString(R.string.empty_list) + "\n", tab(screen, 1));
    }

    @Test
    public void theTutorialOpensOnTheFirstStartOnlyAndClosesByDoneOrSkip() {
        start(MainActivity.class, new Intent(app, MainActivity.class));
        AppIntroActivity tutorial = follow(AppIntroActivity.class);
        assertEquals(7, tutorial.getSlides().size());
        click(tutorial, R.id.skip);
        assertTrue(tutorial.isFinishing());

        start(MainActivity.class, new Intent(app, MainActivity.class));
        // Nothing starts on the second launch, so the first launch must have kept a record that
        // the tutorial was shown.
        assertNull(shadowOf(app).getNextStartedActivity());

        tutorial = start(AppIntroActivity.class, new Intent(app, AppIntroActivity.class));
        // Index 6 is the last of the seven slides, where done is pressed.
        tutorial.getPager().setCurrentItem(6);
        idle();
        click(tutorial, R.id.done);
        assertTrue(tutorial.isFinishing());
    }
}
