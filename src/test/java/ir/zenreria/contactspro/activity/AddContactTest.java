/*
 * Drives a contact's add, details and edit screens the way a user would, mostly entering through
 * the launcher's menu and list with follow checking each started activity. Every save is checked
 * on both sides: the device contacts store through ContactOperations.load and the app's ORMLite
 * table, compared field by field in stored. Forms are filled through their list rows, where fill
 * grows a list by tapping its add row. A photo comes from a PNG written to the cache, handed to
 * the form as a pick result and then run through the real crop activity. The failure cases check
 * the Persian error texts and that the form stays open.
 */
package ir.zenreria.contactspro.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.view.ViewGroup;
import android.widget.*;

import com.j256.ormlite.table.TableUtils;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.Arrays;

import ir.zenreria.contactspro.AppTest;
import ir.zenreria.contactspro.R;
import ir.zenreria.contactspro.db.ContactOperations;
import ir.zenreria.contactspro.model.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A contact's screens: add (J3), details (J4), edit (J5). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddContactTest extends AppTest {

    /** Ali with a note, two phones, an email, a 50 px photo, a reminder and a silent rule. */
    private Contact ali() throws Exception {
        // Built in memory, then saved to the device and the app at once; the 50 px photo is what
        // later checks of width 50 expect.
        Contact c = new Contact();
        c.setName("Ali");
        c.setDesc("note");
        c.setPhones(Arrays.asList("0912", "0935"));
        c.setEmails(Arrays.asList("a@b.ir"));
        ContactOperations.saveContact(c, Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888), app, app.getContentResolver(), db());
        // Must come after saveContact, which gives c the cid the reminder and rule point at.
        reminderAndRule(c);
        return c;
    }

    private static ActivityController<MainActivity> launcher() {
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
        // MainActivity starts this on setup; taking it off the queue lets follow see the activity
        // that the test's own tap starts.
        shadowOf(launcher.get().getApplication()).getNextStartedActivity(); // the tutorial
        return launcher;
    }

    /** Types into the form's rows; rows past the first are made with the add row. */
    private static void fill(Activity form, int list, String... values) {
        // Relies on every row being on screen: getChildAt(i) matches adapter position i only while
        // the list is not scrolled.
        ListView rows = form.findViewById(list);
        for (int i = 0; i < values.length; i++) {
            // The adapter shows an "add" item after the filled rows, for example with one phone
            // row and values "0912", "0935", row 0 is typed into and row 1 is clicked first; idle
            // lets the new row be laid out before it is read.
            if (rows.getAdapter().getItem(i).equals("add")) {
                rows.getChildAt(i).findViewById(R.id.add_image).performClick();
                idle();
            }
            ((EditText) rows.getChildAt(i).findViewById(R.id.item)).setText(values[i]);
        }
    }

    private static void text(Activity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /** Picks a 120 px PNG and lets the cropper stand-in hand it back. */
    private static void pickPhoto(Activity form) throws Exception {
        // The form's image button starts a pick for result; that intent is taken and answered with
        // a file Uri.
        click(form, R.id.add_image);
        ShadowActivity shadow = shadowOf(form);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        File png = new File(form.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answering the pick makes the form start the cropper, read on the next line.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        // The crop activity really runs on the picked PNG, and its result code and intent are
        // passed back to the form unchanged.
        CropImageActivity cropper = start(CropImageActivity.class, crop);
        shadow.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /** The contact as the device (with the app's note) holds it, checked against the app's table. */
    private String stored(String id) throws Exception {
        // d is the device's view of the contact, a is the app's row with the same cid; all fields
        // including the image path must agree.
        Contact d = ContactOperations.load(id, app.getContentResolver(), db());
        Contact a = db().getContactsDao().queryForId(id);
        String text = d.getName() + d.getPhones() + d.getEmails() + d.getDesc();
        assertEquals(text + d.getImgPath(), a.getName() + a.getPhones() + a.getEmails() + a.getDesc() + a.getImgPath());
        return text + (d.getImgPath() == null ? 0 : BitmapFactory.decodeStream(
                app.getContentResolver().openInputStream(Uri.parse(d.getImgPath()))).getWidth());
    }

    private static int width(Activity screen, int id) {
        // Assumes the ImageView holds a BitmapDrawable; another drawable type fails the cast.
        return ((BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getBitmap().getWidth();
    }

    /** Taps a details row, then a row of the menu it opens: the activity started. */
    private String tap(ListView rows, int row, int menuRow) {
        shadowOf(rows).performItemClick(row);
        // A negative menuRow is for rows that act on a tap without a menu, such as the email row.
        if (menuRow >= 0)
            shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(menuRow);
        // String.valueOf turns "nothing started" into the text "null", which the permission test
        // compares against.
        return String.valueOf(shadowOf(app).getNextStartedActivity());
    }

    private ContactDetailActivity details(ActivityController<MainActivity> launcher) {
        // The launcher's R.id.list is a container whose first child is the contacts ListView; its
        // row 0 is tapped.
        shadowOf((ListView) ((ViewGroup) launcher.get().findViewById(R.id.list)).getChildAt(0)).performItemClick(0);
        return follow(ContactDetailActivity.class);
    }

    @Test
    public void addsAContactFromTheLauncherThatShowsInItsList() throws Exception {
        // The phone counts contacts apart from raw contacts: its one contact has id 3.
        ContentValues joined = new ContentValues();
        joined.put(ContactsContract.RawContacts.CONTACT_ID, 3);
        app.getContentResolver().update(ContactsContract.RawContacts.CONTENT_URI, joined,
                ContactsContract.RawContacts._ID + " = ?", new String[]{deviceContact("Old", false, "0901")});
        ActivityController<MainActivity> launcher = launcher();
        click(launcher.get(), R.id.menu);
        // Menu row 0 opens the add form.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(0);
        AddContactActivity add = follow(AddContactActivity.class);
        text(add, R.id.name, "Sara");
        text(add, R.id.desc, "a friend");
        fill(add, R.id.phones, "0912", "0935");
        fill(add, R.id.emails, "s@a.ir", "s@b.ir");
        pickPhoto(add);
        click(add, R.id.accept);
        // A finishing form means the save went through; a refused save keeps the form open.
        assertTrue(add.isFinishing());
        String id = db().getContactsDao().queryForEq("name", "Sara").get(0).getCid();
        assertEquals("Sara[0912, 0935][s@a.ir, s@b.ir]a friend120", stored(id));
        assertEquals("Old", db().getContactsDao().queryForId("3").getName());
        // Pausing and resuming makes the launcher read its list again, now with Sara and her note.
        launcher.pause().resume();
        assertTrue(screen(launcher.get()).contains("Old\nSara\na friend\n"));
    }

    @Test
    public void aPhotoRemovedAgainIsNotSaved() throws Exception {
        AddContactActivity add = start(AddContactActivity.class, new Intent(app, AddContactActivity.class));
        text(add, R.id.name, "Sara");
        fill(add, R.id.emails, "s@a.ir");
        pickPhoto(add);
        // Removing the picked photo before accepting must leave no image path in the app's table.
        click(add, R.id.delete_image);
        click(add, R.id.accept);
        assertNull(db().getContactsDao().queryForAll().get(0).getImgPath());
    }

    @Test
    public void detailsFromTheListWithMailCallSmsStarAndDelete() throws Exception {
        String id = ali().getCid();
        ActivityController<MainActivity> launcher = launcher();
        ContactDetailActivity detail = details(launcher);
        ListView rows = detail.findViewById(R.id.details);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < rows.getCount(); i++)
            shown.append(((Detail) rows.getItemAtPosition(i)).getValue()).append(' ');
        // Rows are name, note, the two phones and the email, so row 3 below is the second phone
        // and row 4 the email.
        assertEquals("Ali note 0912 0935 a@b.ir ", shown.toString());
        assertEquals(50, width(detail, R.id.img));
        assertNotEquals(50, width(detail, R.id.background)); // the blurred capture of the header
        assertTrue(tap(rows, 4, -1).contains("SENDTO dat=mailto:"));
        // Menu row 0 on a phone row calls and row 1 opens SMS.
        assertTrue(tap(rows, 3, 0).contains("CALL dat=tel:"));
        assertTrue(tap(rows, 3, 1).contains("VIEW dat=sms:"));

        // The first tap stars the contact on the device; the launcher, reloaded and on its first
        // tab, then lists Ali.
        click(detail, R.id.fav);
        assertTrue(ContactOperations.load(id, app.getContentResolver(), db()).isStar());
        launcher.pause().resume();
        ((TabLayout) launcher.get().findViewById(R.id.tabs)).getTabAt(0).select();
        assertTrue(screen(launcher.get()).contains("Ali"));
        // The second tap unstars, checked in the app's table this time.
        click(detail, R.id.fav);
        assertFalse(db().getContactsDao().queryForId(id).isStar());

        confirmDelete(detail);
        assertTrue(detail.isFinishing());
        assertNull(ContactOperations.load(id, app.getContentResolver(), db()));
        // The sum is 0 only if the contact row, the reminder and the silent rule from ali are all
        // gone.
        assertEquals(0, db().getContactsDao().countOf() + db().getRemindersDao().countOf() + db().getSilentsDao().countOf());
    }

    @Test
    public void detailsShowALetterTileWithoutPhotoAndCallNotWithoutThePermission() {
        deviceContact("Ali", false, "0912");
        shadowOf(app).denyPermissions(android.Manifest.permission.CALL_PHONE);
        ContactDetailActivity detail = details(launcher());
        // With no photo the header shows a generated 100 px tile instead of a bitmap from the
        // store.
        assertEquals(100, width(detail, R.id.img));
        // With CALL_PHONE denied the call item starts nothing, which tap reports as "null".
        assertEquals("null", tap((ListView) detail.findViewById(R.id.details), 1, 0));
    }

    @Test
    public void editsFromTheDetailsAndTheRemindersAndRulesFollow() throws Exception {
        String id = ali().getCid();
        click(details(launcher()), R.id.edit);
        EditContactActivity edit = follow(EditContactActivity.class);
        // The edit form opens with its title and then the contact's current values, one per line.
        assertEquals("ویرایش مخاطب\nAli\nnote\n0912\n0935\na@b.ir\n", screen(edit));
        text(edit, R.id.name, "Ali Reza");
        text(edit, R.id.desc, "new note");
        // Two phones exist, so the third is made through the add row.
        fill(edit, R.id.phones, "0912", "0999", "0111");
        fill(edit, R.id.emails, "", "n@b.ir");
        pickPhoto(edit);
        click(edit, R.id.accept);
        assertTrue(edit.isFinishing());
        // The edited contact keeps the same id, and its reminder and rule still point at it.
        assertEquals("Ali Reza[0912, 0999, 0111][n@b.ir]new note120", stored(id));
        assertEquals(id, db().getRemindersDao().queryForAll().get(0).getContact().getCid());
        assertEquals(id, db().getSilentsDao().queryForAll().get(0).getContact().getCid());
    }

    @Test
    public void bothFormsRefuseNoNameAndNoPhoneOrEmail() throws Exception {
        String id = deviceContact("Ali", false, "0912");
        Contact ali = ContactOperations.load(id, app.getContentResolver(), db());
        // The same steps run on an empty add form and on an edit form holding Ali.
        for (Activity form : new Activity[]{start(AddContactActivity.class, new Intent(app, AddContactActivity.class)),
                start(EditContactActivity.class, new Intent(app, EditContactActivity.class).putExtra("contact", ali))}) {
            // An empty name is refused first, before the phone and email check.
            text(form, R.id.name, "");
            click(form, R.id.accept);
            assertTrue(screen(form).contains("نام باید وارد شود."));
            text(form, R.id.name, "Reza");
            // Clearing the single phone leaves neither phone nor email, since neither form has an
            // email here.
            fill(form, R.id.phones, "");
            click(form, R.id.accept);
            assertTrue(screen(form).contains("حداقل یک تلفن یا ایمیل وارد کنید."));
            assertFalse(form.isFinishing());
        }
        // Neither refused form changed Ali on the device.
        assertEquals("Ali", ContactOperations.load(id, app.getContentResolver(), db()).getName());
        // The app's store failing: the edit form stays open and says so.
        EditContactActivity edit = start(EditContactActivity.class, new Intent(app, EditContactActivity.class).putExtra("contact", ali));
        // Without the contacts table the edit's save fails, which must keep the form open with its
        // error.
        TableUtils.dropTable(db().getConnectionSource(), Contact.class, false);
        click(edit, R.id.accept);
        assertTrue(screen(edit).contains("مشکلی در اصلاح مخاطب پیش آمد."));
        assertFalse(edit.isFinishing());
    }
}
