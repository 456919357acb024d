package ir.zenreria.contactspro;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import ir.zenreria.contactspro.db.DBHelper;
import ir.zenreria.contactspro.model.Contact;
import ir.zenreria.contactspro.model.Reminder;
import ir.zenreria.contactspro.model.Silent;
import phone.ContactsProvider;
import phone.SmsProvider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, as a phone gives it: the contacts and SMS stores, the permissions a user
 * grants; and the steps a user takes on the screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;

    @Before
    public void phone() {
        app = (Application) RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        shadowOf(app).grantPermissions(android.Manifest.permission.CALL_PHONE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** ORMLite keeps its one helper in static fields, which outlive this test's application. */
    @After
    public void closeDatabase() throws Exception {
        for (String name : new String[]{"helper", "instanceCount"}) {
            Field field = OpenHelperManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("helper") ? null : 0);
        }
    }

    protected DBHelper db() {
        return OpenHelperManager.getHelper(app, DBHelper.class);
    }

    /** A reminder and a silent rule of the contact, stored in the app. */
    protected void reminderAndRule(Contact contact) throws Exception {
        Reminder reminder = new Reminder();
        reminder.setContact(contact);
        db().getRemindersDao().create(reminder);
        Silent silent = new Silent();
        silent.setContact(contact);
        db().getSilentsDao().create(silent);
    }

    /** A contact made on the phone by another app: in the device's store only. Returns its id. */
    protected String deviceContact(String name, boolean star, String... phones) {
        ContentResolver resolver = app.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(ContactsContract.RawContacts.STARRED, star ? 1 : 0);
        String id = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, values).getLastPathSegment();
        List<String[]> rows = new ArrayList<>();
        rows.add(new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name});
        for (String phone : phones)
            rows.add(new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phone});
        for (String[] row : rows) {
            values = new ContentValues();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
            values.put(ContactsContract.Data.MIMETYPE, row[0]);
            values.put(ContactsContract.Data.DATA1, row[1]);
            resolver.insert(ContactsContract.Data.CONTENT_URI, values);
        }
        return id;
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the screen the last action started, checking that it is the one expected. */
    protected <T extends Activity> T follow(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Taps the screen's delete button and accepts the dialog that asks to confirm it. */
    protected static void confirmDelete(Activity screen) {
        click(screen, R.id.delete);
        ShadowDialog.getLatestDialog().findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
        idle();
    }

    /** Every text shown under the view, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE)
            return "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.append(texts(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    protected static String screen(Activity activity) {
        idle();
        return texts(activity.getWindow().getDecorView());
    }
}
