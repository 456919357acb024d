/*
 * Contact picker that returns a chosen contact to the activity that started it. It reuses the
 * search layout and starts by listing every stored contact sorted by name. The search button
 * narrows the list through ContactOperations.search, and an empty query restores the full list. On
 * a tap, the contact's phones and emails are reloaded by its cid and copied onto the list item,
 * which is then returned under "contact" with RESULT_OK.
 */
package ir.zenreria.contactspro.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.rengwuxian.materialedittext.MaterialEditText;

import ir.zenreria.contactspro.Application;
import ir.zenreria.contactspro.R;
import ir.zenreria.contactspro.adapters.ContactsAdapter;
import ir.zenreria.contactspro.db.ContactOperations;
import ir.zenreria.contactspro.db.DBHelper;
import ir.zenreria.contactspro.db.OrmLiteCustomActivity;
import ir.zenreria.contactspro.model.Contact;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectContactActivity extends OrmLiteCustomActivity<DBHelper> {
    private Typeface font;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        font = Typeface.createFromAsset(getAssets(), Application.FONT_NAME);

        final ListView list = (ListView) findViewById(R.id.list);
        if (list != null) {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent data = new Intent();
                    Contact c = (Contact) parent.getItemAtPosition(position);
                    // The listed contact is completed from a fresh load. The caller therefore
                    // receives current phone numbers and emails even when the list item, from the
                    // DAO or from search, lacks them.
                    Contact loaded = ContactOperations.load(c.getCid(), getContentResolver(), getHelper());
                    c.setPhones(loaded.getPhones());
                    c.setEmails(loaded.getEmails());
                    data.putExtra("contact", c);
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
        }

// load contacts
        loadAll(list);

        final MaterialEditText search = (MaterialEditText) findViewById(R.id.search);
        if (search != null) {
            search.setTypeface(font);
        }
        final ImageView searchButton = (ImageView) findViewById(R.id.searchButton);
        if (searchButton != null) {
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchButton.getWindowToken(), 0);
                    // Clearing the field and pressing search brings the full sorted list back.
                    if (search.getText().length() <= 0) {
                        loadAll(list);
                    } else {

                        // Search results are shown in the order ContactOperations.search returns
                        // them and are not sorted here.
                        List<Contact> contacts = ContactOperations.search(search.getText().toString(), getBaseContext(), getHelper());
                        ContactsAdapter adapter = new ContactsAdapter(contacts, getBaseContext(), font);
                        list.setAdapter(adapter);
                        list.requestFocus();
                    }

                }
            });
        }
    }

    /**
     * Loads every row from the contacts DAO and sorts it in place by name. The comparison is
     * String.compareTo, which is case-sensitive and orders by character code, so "Zed" sorts
     * before "adam". If the query throws, the error is only logged and the adapter is built with a
     * null list.
     */
    public void loadAll(ListView list) {
        List<Contact> contacts = null;
        try {
            contacts = getHelper().getContactsDao().queryForAll();
            Collections.sort(contacts, new Comparator<Contact>() {
                @Override
                public int compare(Contact lhs, Contact rhs) {
                    return lhs.getName().compareTo(rhs.getName());
                }
            });
        } catch (SQLException e) {
            Log.e("error", e.getMessage(), e);
        }
        ContactsAdapter adapter = new ContactsAdapter(contacts, getBaseContext(), font);
        list.setAdapter(adapter);
    }
}
