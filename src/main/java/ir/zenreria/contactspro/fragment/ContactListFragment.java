/*
 * Shows stored contacts in a ListView sorted by name, either all of them or only starred ones
 * depending on mode. Tapping a row opens the detail screen with that contact as a parcel extra.
 * When the query finds nothing, a centred text message is shown instead of the list. The database
 * helper is taken from OpenHelperManager on first use and released when the view is destroyed, so
 * each get is paired with one release.
 */
package ir.zenreria.contactspro.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.stmt.QueryBuilder;

import ir.zenreria.contactspro.Application;
import ir.zenreria.contactspro.R;
import ir.zenreria.contactspro.activity.ContactDetailActivity;
import ir.zenreria.contactspro.adapters.ContactsAdapter;
import ir.zenreria.contactspro.db.DBHelper;
import ir.zenreria.contactspro.model.Contact;

import java.util.ArrayList;
import java.util.List;

public class ContactListFragment extends Fragment {

    /**
     * These are the values for mode. The field starts at 0, so a fragment on which setMode is
     * never called shows favorites.
     */
    public static final int FAVORITES = 0;
    public static final int CONTACTS = 1;
    private int mode;
    private ListView listView;
    //loaded contacts
    private List<Contact> contacts;

    private Typeface font;
    private DBHelper dbHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // container must not be null, since its context supplies the font assets and the ListView.
        assert container != null;
        font = Typeface.createFromAsset(container.getContext().getAssets(), Application.FONT_NAME);
        listView = new ListView(container.getContext());
        contacts = new ArrayList<>();
        contacts.addAll(loadContacts());
        // The adapter holds the same list that the contacts field refers to.
        final ContactsAdapter adapter = new ContactsAdapter(contacts, getContext(), font);
        listView.setAdapter(adapter);
        listView.setDivider(null);
        listView.setBackgroundColor(getResources().getColor(R.color.silver));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Context context = getContext();
                Intent intent = new Intent(context, ContactDetailActivity.class);
                // The cast needs each adapter item to implement Parcelable.
                intent.putExtra("contact", (Parcelable) adapter.getItem(position));
                startActivity(intent);
            }
        });

        listView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        View root;
        // The list or the empty message is picked once, here; a later change to the data does not
        // switch between them.
        if (adapter.getCount() > 0) {
            root = listView;
        } else {
            TextView textView = new TextView(getContext());
            root = textView;
            textView.setTypeface(font);
            textView.setText(R.string.empty_list);
            textView.setGravity(Gravity.CENTER);
            textView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            );
        }
        return root;
    }


    /**
     * Runs one query: for FAVORITES it is WHERE star = true ORDER BY name ascending, and for
     * CONTACTS only the ordering. Any exception is logged and an empty list is returned.
     */
    public List<Contact> loadContacts() {
        List<Contact> contacts = new ArrayList<>();
        try {
            QueryBuilder<Contact, String> contactQuery = getDbHelper().getContactsDao().queryBuilder();
            if (mode == FAVORITES) {
                contactQuery.where().eq("star", true);
            }
            contactQuery.orderBy("name", true);
            contacts = contactQuery.query();
        } catch (Exception e) {
            Log.e("error", e.getMessage(), e);
        }

        return contacts;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Affects only loads made afterwards, so it must be called before the view is created to shape
     * the shown list.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Releases the helper that getDbHelper took for this view; a new view takes it again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dbHelper != null) {
            OpenHelperManager.releaseHelper();
            dbHelper = null;
        }
    }

    /**
     * OpenHelperManager counts gets and releases, so the helper is fetched only while the field is
     * null, keeping one get for the one release in onDestroyView.
     */
    public DBHelper getDbHelper() {
        if (dbHelper == null) {
            dbHelper = OpenHelperManager.getHelper(getContext(), DBHelper.class);
        }
        return dbHelper;
    }

    /**
     * onDestroyView also calls releaseHelper for a helper set here.
     */
    public void setDbHelper(DBHelper dbHelper) {
        this.dbHelper = dbHelper;
    }
}
