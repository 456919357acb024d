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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19: the helpers no screen calls run when called. */
public class HelpersTest extends AppTest {

    @Test
    public void helpersNoScreenCallsRun() throws Exception {
        deviceContact("Ali", true, "0912");
        List<Contact> all = ContactOperations.loadAll(app);
        assertEquals("Ali true", all.get(0).getName() + " " + all.get(0).isStar());
        db().getContactsDao().create(all.get(0));
        db().drop();
        assertEquals(0, db().getContactsDao().countOf());

        Alarm.sendSMS("0912", "one");
        assertEquals("one", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        Alarm.sendSMS("0935", "two", app);
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("0935 two", sent.getDestinationAddress() + " " + sent.getText());
        assertEquals("0935", shadowOf(sent.getSentIntent()).getSavedIntent().getStringExtra("number"));

        File file = new File(app.getCacheDir(), "b.png");
        assertTrue(BitmapUtils.save(Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888), file.getPath()));
        assertEquals(7, BitmapFactory.decodeFile(file.getPath()).getWidth());
    }
}
