/*
 * Contact search screen. Pressing the search button hides the keyboard, runs
 * ContactOperations.search with the typed text and the database helper, and shows the results in a
 * ContactsAdapter. Tapping a result opens ContactDetailActivity with that contact as a parcelable
 * extra. The list stays empty until the first non-empty search.
 */
package ir.zenreria.contactspro.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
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

import java.util.List;

public class SearchActivity extends OrmLiteCustomActivity<DBHelper> {
    private Typeface font;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Keeps the soft keyboard hidden when the screen opens, until the user taps the search
        // field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        font = Typeface.createFromAsset(getAssets(), Application.FONT_NAME);

        final ListView list = (ListView) findViewById(R.id.list);
        if (list != null) {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent i = new Intent(getBaseContext(), ContactDetailActivity.class);
                    // This relies on the adapter's items being Parcelable contacts; the click can
                    // only happen once a search has set an adapter.
                    i.putExtra("contact", (Parcelable) list.getAdapter().getItem(position));
                    startActivity(i);
                }
            });
        }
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
                    // Closes the keyboard so the results are not hidden behind it.
                    imm.hideSoftInputFromWindow(searchButton.getWindowToken(), 0);
                    // An empty query does nothing, so results from the previous search stay on
                    // screen.
                    if (search.getText().length() > 0) {
                        List<Contact> contacts = ContactOperations.search(search.getText().toString(), getBaseContext(), getHelper());
                        // Each search builds a new adapter, which replaces the previous results
                        // entirely.
                        ContactsAdapter adapter = new ContactsAdapter(contacts, getBaseContext(), font);
                        list.setAdapter(adapter);
                        // Moves focus to the list so the search field no longer holds it.
                        list.requestFocus();
                    }
                }
            });
        }
    }
}
