/*
 * Runs helpers directly, with no screen in between, against the fake contacts and SMS stores set
 * up by AppTest. First it loads device contacts and drops the app's tables, then it sends texts
 * through both Alarm.sendSMS overloads. It then checks that updateContact moves a contact's
 * reminders and rules to its new id, and that BitmapUtils writes a picture that decodes back. Each
 * step checks its own result right away, so a failure points at one helper.
 */
package ir.zenreria.contactspro;

import android.graphics.*;
import android.telephony.SmsManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.File;
import java.util.List;

import ir.zenreria.contactspro.db.ContactOperations;
import ir.zenreria.contactspro.model.Contact;
import ir.zenreria.contactspro.tools.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19: the helpers no screen calls run when called. */
public class HelpersTest extends AppTest {

    @Test
    public void helpersNoScreenCallsRun() throws Exception {
        // Ali is starred on the device, so the next assertion shows that loadAll carries the star
        // into the Contact.
        deviceContact("Ali", true, "0912");
        List<Contact> all = ContactOperations.loadAll(app);
        assertEquals("Ali true", all.get(0).getName() + " " + all.get(0).isStar());
        db().getContactsDao().create(all.get(0));
        // countOf answering 0 rather than failing means the contacts table is present and empty
        // after drop.
        db().drop();
        assertEquals(0, db().getContactsDao().countOf());

        Alarm.sendSMS("0912", "one");
        assertEquals("one", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        Alarm.sendSMS("0935", "two", app);
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("0935 two", sent.getDestinationAddress() + " " + sent.getText());
        assertEquals("0935", shadowOf(sent.getSentIntent()).getSavedIntent().getStringExtra("number"));

        // updateContact saves the contact anew, deletes the old one, and moves its reminders and rules.
        Contact sara = ContactOperations.load(deviceContact("Sara", false, "0935"), app.getContentResolver(), db());
        // The old cid is kept because updateContact gives Sara a new one, and the device must no
        // longer know the old one.
        String old = sara.getCid();
        db().getContactsDao().create(sara);
        reminderAndRule(sara);
        // Passes no picture.
        assertTrue(ContactOperations.updateContact(sara, null, app, app.getContentResolver(), db()));
        assertNull(ContactOperations.load(old, app.getContentResolver(), db()));
        assertEquals("Sara", ContactOperations.load(sara.getCid(), app.getContentResolver(), db()).getName());
        assertEquals(sara.getCid(), db().getRemindersDao().queryForAll().get(0).getContact().getCid());
        assertEquals(sara.getCid(), db().getSilentsDao().queryForAll().get(0).getContact().getCid());

        File file = new File(app.getCacheDir(), "b.png");
        // A 7 by 5 bitmap; reading width 7 back tells it apart from the height, so the file really
        // decodes to the saved image.
        assertTrue(BitmapUtils.save(Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888), file.getPath()));
        assertEquals(7, BitmapFactory.decodeFile(file.getPath()).getWidth());
    }
}
