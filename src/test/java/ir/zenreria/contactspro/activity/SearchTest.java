/*
 * Tests of the search screen opened from the main screen, and of the contact picker opened from
 * the add-silent screen, over four contacts saved by contacts(). search types a query, presses the
 * button and reads the names back through names, which walks the list adapter.
 */
package ir.zenreria.contactspro.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.*;

import org.junit.Test;

import java.util.Arrays;

import ir.zenreria.contactspro.AppTest;
import ir.zenreria.contactspro.R;
import ir.zenreria.contactspro.db.ContactOperations;
import ir.zenreria.contactspro.model.Contact;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J6 search and J7 select contact. */
public class SearchTest extends AppTest {

    /** Alphabetically "0 12" and "0 Zed" come before "12 Club". */
    private void contacts() {
        // Every contact gets a second phone, 0000; only the first two get an email.
        String[][] all = {{"12 Club", "555", "c@c.ir"}, {"0 12", "1234", "z@c.ir"}, {"0 Zed", "0912", null}, {"Nobody", "777", null}};
        for (String[] row : all) {
            Contact c = new Contact();
            c.setName(row[0]);
            c.setPhones(Arrays.asList(row[1], "0000"));
            if (row[2] != null) c.setEmails(Arrays.asList(row[2]));
            ContactOperations.saveContact(c, null, app, app.getContentResolver(), db());
        }
    }

    private static String search(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.search)).setText(text);
        click(screen, R.id.searchButton);
        return names(screen);
    }

    /**
     * A list with no adapter yields an empty string.
     */
    private static String names(Activity screen) {
        ListView list = screen.findViewById(R.id.list);
        StringBuilder out = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            out.append(((Contact) list.getAdapter().getItem(i)).getName()).append(',');
        return out.toString();
    }

    @Test
    public void searchesNamePrefixThenNameThenPhoneAndOpensDetails() {
        contacts();
        MainActivity launcher = start(MainActivity.class, new Intent(app, MainActivity.class));
        shadowOf(app).getNextStartedActivity(); // the tutorial
        click(launcher, R.id.search);
        SearchActivity screen = follow(SearchActivity.class);
        // For " 12 " the expected order is name prefix first (12 Club), then name containing it (0
        // 12), then phone containing it (0 Zed's 0912); Nobody's 777 matches nothing. The empty
        // query that follows is expected to leave the list as it was.
        assertEquals("12 Club,0 12,0 Zed,", search(screen, " 12 "));
        assertEquals("12 Club,0 12,0 Zed,", search(screen, ""));
        shadowOf((ListView) screen.findViewById(R.id.list)).performItemClick(2);
        assertTrue(screen(follow(ContactDetailActivity.class)).contains("0 Zed\n"));
    }

    @Test
    public void selectsAContactWithItsPhonesAndEmails() {
        contacts();
        click(start(AddSilentActivity.class, new Intent(app, AddSilentActivity.class)), R.id.add_contact);
        SelectContactActivity screen = follow(SelectContactActivity.class);
        // Before any query the picker lists all four alphabetically, with digits before letters.
        String all = "0 12,0 Zed,12 Club,Nobody,";
        assertEquals(all, names(screen));
        assertEquals("12 Club,", search(screen, "Club"));
        assertEquals(all, search(screen, ""));
        // Row 0 is "0 12", and the result carries its phones and email.
        shadowOf((ListView) screen.findViewById(R.id.list)).performItemClick(0);
        Contact chosen = shadowOf(screen).getResultIntent().getParcelableExtra("contact");
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("0 12[1234, 0000][z@c.ir]", chosen.getName() + chosen.getPhones() + chosen.getEmails());
    }
}
