package ir.zenreria.contactspro.activity;

import android.content.Intent;

import org.junit.Test;

import ir.zenreria.contactspro.AppTest;
import ir.zenreria.contactspro.R;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AddContactTest extends AppTest {

    @Test
    public void refusesAnEmptyName() {
        AddContactActivity screen = start(AddContactActivity.class, new Intent(app, AddContactActivity.class));
        click(screen, R.id.accept);
        assertTrue(screen(screen).contains("نام باید وارد شود."));
        assertFalse(screen.isFinishing());
    }
}
