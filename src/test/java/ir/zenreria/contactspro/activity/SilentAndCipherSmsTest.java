/*
 * Tests of the silent rules and of encrypted SMS. For the rules, they follow the screens that
 * make, list, toggle and delete them, and the service that changes the ringer during a call. For
 * encrypted SMS, they cover sending through the SMS app and opening messages read from the SMS
 * store. Contacts, rules and messages are written directly, and navigation goes through launcher
 * and menu. Any screen started for a result is opened by picked and answered by choose; the two
 * share the last request through the request field, so choose must follow the picked call for the
 * same screen.
 */
package ir.zenreria.contactspro.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.scottyab.aescrypt.AESCrypt;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import ir.zenreria.contactspro.AppTest;
import ir.zenreria.contactspro.R;
import ir.zenreria.contactspro.db.ContactOperations;
import ir.zenreria.contactspro.model.Contact;
import ir.zenreria.contactspro.model.Silent;
import ir.zenreria.contactspro.model.SilentType;
import ir.zenreria.contactspro.service.SilentManagerService;

import static android.media.AudioManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * J11-J14: silent rules made on the screens, and the service that applies them to a call.
 * J17, J18: encrypted SMS handed to the SMS app, and read back from the SMS store.
 */
public class SilentAndCipherSmsTest extends AppTest {
    /**
     * The text an empty list shows, which the tests compare against.
     */
    private static final String EMPTY = "موردی برای نمایش وجود ندارد.";
    /**
     * Set by rulesList and used by addRule and the tests, so rulesList must run first.
     */
    private ActivityController<SilentManagerActivity> rules;
    /**
     * Written by picked and read by choose.
     */
    private ShadowActivity.IntentForResult request;
    /**
     * A fixed starting time; each sms call adds one minute, so the messages' dates follow
     * insertion order.
     */
    private long date = 1700000000000L;

    @Test
    public void addsARuleFromContactDetails() throws Exception {
        String ali = contact("Ali", "09121111111");
        // The main screen's list holds the contact ListView as its first child, and row 0 is Ali.
        ListView contacts = (ListView) ((ViewGroup) launcher().findViewById(R.id.list)).getChildAt(0);
        contacts.performItemClick(null, 0, 0);
        idle();
        click(follow(ContactDetailActivity.class), R.id.audio);
        AddSilentActivity add = follow(AddSilentActivity.class);
        assertTrue(screen(add).contains("Ali"));
        assertTrue(((Checkable) add.findViewById(R.id.volume)).isChecked()); // the default
        click(add, R.id.vibrate);
        type(add, R.id.desc, "meeting");
        click(add, R.id.accept);
        Silent rule = db().getSilentsDao().queryForAll().get(0);
        // Clicking vibrate sets VIBRATE, the note is kept, and the rule is active from the start.
        assertEquals(Arrays.asList(ali, SilentType.VIBRATE, "meeting", true),
                Arrays.asList(rule.getContact().getCid(), rule.getType(), rule.getDesc(), rule.isActive()));
        assertTrue(add.isFinishing());
    }

    @Test
    public void refusesARuleWithoutContact() throws Exception {
        rulesList();
        click(rules.get(), R.id.add);
        AddSilentActivity add = follow(AddSilentActivity.class);
        click(add, R.id.accept);
        // Without a contact the screen stays open and nothing is stored.
        assertTrue(screen(add).contains("یک مخاطب را انتخاب کنید."));
        assertFalse(add.isFinishing());
        assertEquals(0, db().getSilentsDao().countOf());
    }

    @Test
    public void listsRulesWhoseBoxTurnsThemOnAndOff() throws Exception {
        contact("Ali", "09121111111");
        rulesList();
        assertTrue(screen(rules.get()).contains(EMPTY));
        addRule(R.id.silent, "meeting");
        assertTrue(screen(rules.get()).contains("Ali\nmeeting\n"));
        View row = ((ListView) rules.get().findViewById(R.id.list)).getChildAt(0);
        // A rule of the silent type shows the silent drawable in its row.
        assertEquals(R.drawable.silent, shadowOf(((ImageView) row.findViewById(R.id.type_img)).getDrawable()).getCreatedFromResId());
        // The row's box writes the change to the database straight away.
        row.findViewById(R.id.active).performClick();
        assertFalse(db().getSilentsDao().queryForAll().get(0).isActive());
        ((ListView) rules.get().findViewById(R.id.list)).performItemClick(row, 0, 0);
        idle();
        follow(SilentDetailsActivity.class);
    }

    @Test
    public void detailsTurnOffAndDeleteTheRule() throws Exception {
        contact("Ali", "09121111111");
        rulesList();
        addRule(R.id.vibrate, "meeting");
        ((ListView) rules.get().findViewById(R.id.list)).performItemClick(null, 0, 0);
        idle();
        SilentDetailsActivity details = follow(SilentDetailsActivity.class);
        // The details show the contact, the vibrate type, the active state and the note; the box
        // turns the rule off and the label changes to match.
        assertTrue(screen(details).matches("(?s).*Ali\n.*لرزش\nفعال\n.*meeting\n"));
        click(details, R.id.active_check);
        assertFalse(db().getSilentsDao().queryForAll().get(0).isActive());
        assertTrue(screen(details).contains("غیرفعال"));
        confirmDelete(details);
        assertEquals(0, db().getSilentsDao().countOf());
        assertTrue(details.isFinishing());
        // Opened without a rule, the details screen still closes after a confirmed delete.
        SilentDetailsActivity none = start(SilentDetailsActivity.class, new Intent(app, SilentDetailsActivity.class));
        confirmDelete(none);
        assertTrue(none.isFinishing());
        rules.pause().resume();
        assertTrue(screen(rules.get()).contains(EMPTY));
    }

    @Test
    public void aCallFromAContactWithARuleSetsTheRinger() throws Exception {
        contact("Ali", "09121111111");
        rulesList();
        addRule(R.id.silent, "");
        // Saving a rule starts the service.
        assertEquals(SilentManagerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // A boot broadcast starts the service again; resolveService checks that the intent reaches
        // SilentManagerService as declared in the manifest.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        Intent boot = shadowOf(app).getNextStartedService();
        assertEquals(SilentManagerService.class.getName(), app.getPackageManager().resolveService(boot, 0).serviceInfo.name);
        // The service is created from the boot intent, so the calls made through ring reach it.
        Robolectric.buildService(SilentManagerService.class, boot).create();
        // A call from Ali's number silences the ringer, the end of the call brings back normal,
        // and an unknown number leaves it normal.
        assertEquals(RINGER_MODE_SILENT, ring("09121111111"));
        assertEquals(RINGER_MODE_NORMAL, ring(null));
        assertEquals(RINGER_MODE_NORMAL, ring("09129999999"));
    }

    @Test
    public void onlyTheFirstActiveRuleAppliesAndTheModeBeforeComesBack() throws Exception {
        String ali = contact("Ali", "09121111111");
        // Ali's first rule is inactive, so his first active rule, VIBRATE, is the one applied and
        // NONE after it is ignored; Bahar's only rule is inactive.
        rule(ali, SilentType.SILENT, false);
        rule(ali, SilentType.VIBRATE, true);
        rule(ali, SilentType.NONE, true);
        rule(contact("Bahar", "09122222222"), SilentType.VIBRATE, false);
        // The ringer is set to silent before any call, so the test sees it kept through Bahar's
        // call and back after Ali's call ends.
        Robolectric.buildService(SilentManagerService.class).create();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(RINGER_MODE_SILENT);
        assertEquals(RINGER_MODE_SILENT, ring("09122222222"));
        assertEquals(RINGER_MODE_VIBRATE, ring("09121111111"));
        assertEquals(RINGER_MODE_SILENT, ring(null));
    }

    @Test
    public void sendsTheEncryptedMessageToTheChosenNumber() throws Exception {
        contact("Ali", "09121111111", "09123333333");
        CipherSmsSendActivity send = cipher(R.id.send_icon, CipherSmsSendActivity.class);
        click(send, R.id.add_contact);
        // Ali has two numbers, so after the pick a dialog lists them; row 1 chooses the second.
        choose(send, picked(send, SelectContactActivity.class), 0);
        ListView numbers = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        assertTrue(texts(numbers).contains("09121111111\n09123333333\n"));
        numbers.performItemClick(null, 1, 0);
        idle();
        type(send, R.id.keyword, "secret");
        type(send, R.id.msg, "meet at nine");
        click(send, R.id.send);
        // Sending opens the SMS app with an sms: URI for the chosen number and a body encrypted
        // with the keyword; AESCrypt.decrypt with the same keyword gives the text back.
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:09123333333", sms.getDataString());
        assertEquals("meet at nine", AESCrypt.decrypt("secret", sms.getStringExtra("sms_body")));
    }

    @Test
    public void refusesToSendWithoutPasswordMessageOrContact() {
        // The checks come in order: keyword, then message, then contact. Picking Bahar, who has no
        // phone, shows a notice and leaves no contact chosen.
        contact("Bahar");
        CipherSmsSendActivity send = cipher(R.id.send_icon, CipherSmsSendActivity.class);
        click(send, R.id.send);
        assertTrue(screen(send).contains("لطفا یک کلمه رمز"));
        type(send, R.id.keyword, "secret");
        click(send, R.id.send);
        assertTrue(screen(send).contains("لطفا محتوای پیامک"));
        type(send, R.id.msg, "meet at nine");
        click(send, R.id.add_contact);
        choose(send, picked(send, SelectContactActivity.class), 0);
        assertTrue(screen(send).contains("هیچ شماره تلفنی ندارد"));
        click(send, R.id.send);
        assertTrue(screen(send).contains("لطفا یک مخاطب را"));
        assertFalse(send.isFinishing());
    }

    @Test
    public void opensAMessageOfTheContactWithThePassword() throws Exception {
        contact("Ali", "09121111111", "09123333333");
        // Only messages from Ali's two numbers are listed, because the third number belongs to no
        // contact.
        sms("09123333333", AESCrypt.encrypt("secret", "meet at nine"));
        sms("09121111111", "hello");
        sms("09125555555", "other");
        CipherSmsOpenActivity open = cipher(R.id.cipher_icon, CipherSmsOpenActivity.class);
        SelectSmsActivity messages = messagesOf(open, 0);
        // The later message comes first; the encrypted body is listed as stored, ending in ==.
        assertTrue(screen(messages).matches("(?s)09121111111\n.*\nhello\n09123333333\n.*\n[^\n]+==\n"));
        choose(open, messages, 1);
        type(open, R.id.keyword, "secret");
        click(open, R.id.accept);
        assertEquals("meet at nine", ((TextView) open.findViewById(R.id.msg_result)).getText().toString());
    }

    @Test
    public void refusesNoMessageAWrongPasswordAndAPlainMessage() throws Exception {
        contact("Ali", "09121111111");
        contact("Bahar");
        sms("09121111111", AESCrypt.encrypt("secret", "meet at nine"));
        sms("09121111111", "hello");
        CipherSmsOpenActivity open = cipher(R.id.cipher_icon, CipherSmsOpenActivity.class);
        click(open, R.id.accept);
        assertTrue(screen(open).contains("یک پیامک را انتخاب نمایید."));
        // Bahar, row 1 of the picker, has no messages.
        assertEquals(0, ((ListView) messagesOf(open, 1).findViewById(R.id.list)).getCount());
        // Row 1 is the older, encrypted message, and row 0 is the plain hello stored a minute
        // later, which cannot be decrypted and leaves the result empty.
        choose(open, messagesOf(open, 0), 1);
        type(open, R.id.keyword, "wrong");
        click(open, R.id.accept);
        assertTrue(screen(open).contains("کلمه رمز اشتباه است"));
        choose(open, messagesOf(open, 0), 0);
        click(open, R.id.accept);
        assertTrue(screen(open).contains("عدم توانایی در رمزگشایی"));
        assertEquals("", ((TextView) open.findViewById(R.id.msg_result)).getText().toString());
    }

    /** The phone rings from the number (null: the call ends); returns the ringer mode then. */
    private int ring(String number) {
        // The call state is set on the shadow telephony manager, and the ringer mode is read right
        // after it changes.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(
                number == null ? TelephonyManager.CALL_STATE_IDLE : TelephonyManager.CALL_STATE_RINGING, number);
        return ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
    }

    private void rule(String cid, SilentType type, boolean active) throws Exception {
        Silent silent = new Silent();
        silent.setContact(db().getContactsDao().queryForId(cid));
        silent.setType(type);
        silent.setActive(active);
        db().getSilentsDao().create(silent);
    }

    /** A message from the number, a minute after the last, as the SMS app stores it. */
    private void sms(String address, String body) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("date", date += 60000);
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
    }

    /** A contact made as the add screen makes it: in the device's store and the app. */
    private String contact(String name, String... phones) {
        Contact contact = new Contact();
        contact.setName(name);
        contact.setPhones(Arrays.asList(phones));
        // Returns the cid from saveContact, which the tests pass to rule or compare with stored
        // rules.
        return ContactOperations.saveContact(contact, null, null, app.getContentResolver(), db());
    }

    private Activity launcher() {
        // Starts through the package's launch intent, then drops the activities that start
        // recorded, such as the tutorial, so later lookups see only what the test opens.
        Activity main = start(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        shadowOf(app).clearNextStartedActivities();
        return main;
    }

    /** Launcher, menu, the row. */
    private void menu(int row) {
        // Row 2 opens the silent rules list and row 4 cipher SMS, as rulesList and cipher use
        // them.
        click(launcher(), R.id.menu);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, row, 0);
        idle();
    }

    private void rulesList() {
        menu(2);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SilentManagerActivity.class.getName(), intent.getComponent().getClassName());
        // The list is built with a controller so the tests can pause and resume it to reload.
        rules = Robolectric.buildActivity(SilentManagerActivity.class, intent).setup();
    }

    /** From the rules list: add, pick the first contact, check the type, type the note, accept, back. */
    private void addRule(int type, String note) {
        click(rules.get(), R.id.add);
        // Pausing the list before the add screen and resuming it after accept lets it reload with
        // the new rule.
        rules.pause();
        AddSilentActivity add = follow(AddSilentActivity.class);
        click(add, R.id.add_contact);
        choose(add, picked(add, SelectContactActivity.class), 0);
        click(add, type);
        type(add, R.id.desc, note);
        click(add, R.id.accept);
        rules.resume();
    }

    /** Menu, cipher SMS, then the entry's screen. */
    private <T extends Activity> T cipher(int entry, Class<T> type) {
        menu(4);
        click(follow(CipherSmsActivity.class), entry);
        return follow(type);
    }

    /** On the open screen: pick the contact at the row; returns the list of its messages. */
    private SelectSmsActivity messagesOf(CipherSmsOpenActivity open, int row) {
        click(open, R.id.open);
        choose(open, picked(open, SelectContactActivity.class), row);
        return picked(open, SelectSmsActivity.class);
    }

    /** The screen `from` started for a result. */
    private <T extends Activity> T picked(Activity from, Class<T> type) {
        // Takes the latest request made for a result, checks that it targets the expected screen,
        // and starts that screen with the same intent.
        request = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        return start(type, request.intent);
    }

    /** Taps the row on that screen and hands its result back. */
    private void choose(Activity from, Activity screen, int row) {
        ((ListView) screen.findViewById(R.id.list)).performItemClick(null, row, 0);
        // The result goes back under the intent that picked saved.
        shadowOf(from).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }
}
