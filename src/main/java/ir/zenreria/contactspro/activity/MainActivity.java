/*
 * On start it first stores each contact returned by ContactOperations.loadAllNotExists, then
 * builds the toolbar and two tabs, and shows a ContactListFragment whose mode follows the selected
 * tab. Each tab change, and each onResume with the Application's refresh flag set, puts a new
 * fragment in place of the old one. The font loaded in onCreate is shared with the menu dialog.
 * tabs must be assigned before showList runs, because showList reads the selected position.
 */
package ir.zenreria.contactspro.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ir.zenreria.contactspro.Application;
import ir.zenreria.contactspro.R;
import ir.zenreria.contactspro.adapters.MenuAdapter;
import ir.zenreria.contactspro.db.ContactOperations;
import ir.zenreria.contactspro.db.DBHelper;
import ir.zenreria.contactspro.db.OrmLiteCustomActivity;
import ir.zenreria.contactspro.fragment.ContactListFragment;
import ir.zenreria.contactspro.model.Contact;
import ir.zenreria.contactspro.model.MenuItem;

import java.util.ArrayList;
import java.util.List;

import jonathanfinerty.once.Once;

/**
 * The launcher: favourites and all contacts as two tabs, a search button and a menu to the other
 * screens. Device contacts the app lacks are added at start, and the tutorial is shown once.
 */
public class MainActivity extends OrmLiteCustomActivity<DBHelper> {

    private static final String TUTORIAL = "tutorial";
    private Typeface font;
    private TabLayout tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        font = Typeface.createFromAsset(getAssets(), Application.FONT_NAME);
        ((TextView) findViewById(R.id.activity_title)).setTypeface(font);
        // One failing create ends the loop and the error is only logged; the contacts after it
        // stay out until the next start.
        try {
            for (Contact contact : ContactOperations.loadAllNotExists(this, getHelper()))
                getHelper().getContactsDao().create(contact);
        } catch (Exception e) {
            Log.e("error", e.getMessage(), e);
        }
        initToolbar();
        tabs = (TabLayout) findViewById(R.id.tabs);
        tabs.addTab(tabs.newTab().setText(R.string.favorites));
        // The contacts tab is selected as it is added, before the listener exists. No callback
        // fires here, so the first list comes from the explicit showList call below.
        tabs.addTab(tabs.newTab().setText(R.string.contacts), true);
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showList();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        showList();
        // Once records the tag for this install. Marking it before the tutorial starts keeps a
        // recreated activity from opening the tutorial a second time.
        if (!Once.beenDone(Once.THIS_APP_INSTALL, TUTORIAL)) {
            Once.markDone(TUTORIAL);
            startActivity(new Intent(this, AppIntroActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Application application = (Application) getApplication();
        // The flag is cleared before reloading, so one request leads to one reload.
        if (application.needRefresh()) {
            application.setRefresh(false);
            showList();
        }
    }

    private void showList() {
        ContactListFragment fragment = new ContactListFragment();
        // Position 0 is favourites and position 1 is contacts, matching the order in which
        // onCreate added the tabs.
        fragment.setMode(tabs.getSelectedTabPosition() == 0 ? ContactListFragment.FAVORITES : ContactListFragment.CONTACTS);
        // commitAllowingStateLoss lets the replace go through even after the state has been saved;
        // the cost is that the transaction is lost if the activity is later restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.list, fragment).commitAllowingStateLoss();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            // The action bar's own title is hidden; the layout's activity_title view, given the
            // font in onCreate, serves as the title.
            ab.setDisplayShowCustomEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
        }
        ImageView search = (ImageView) findViewById(R.id.search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getBaseContext(), SearchActivity.class));
            }
        });
        ImageView menu = (ImageView) findViewById(R.id.menu);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });
    }

    private void showMenu() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.menu_dialog);
        dialog.setTitle("");
        ListView list = (ListView) dialog.findViewById(R.id.list);
        List<MenuItem> menuItems = new ArrayList<>();
        // Rows in the order of the classes below.
        menuItems.add(new MenuItem("افزودن مخاطب", R.drawable.user));
        menuItems.add(new MenuItem("یادآورها", R.drawable.reminder));
        menuItems.add(new MenuItem("بی‌صدا کردن", R.drawable.silent));
        menuItems.add(new MenuItem("پشتیبان‌گیری", R.drawable.tut_backup));
        menuItems.add(new MenuItem("پیامک رمزدار", R.drawable.tut_cipher));
        // Tapping row n opens screens[n], so a new row needs its class at the same index. An array
        // shorter than the list would throw when the extra row is tapped.
        final Class<?>[] screens = {AddContactActivity.class, ReminderManagerActivity.class,
                SilentManagerActivity.class, BackupActivity.class, CipherSmsActivity.class};
        list.setAdapter(new MenuAdapter(menuItems, getBaseContext(), font));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is dismissed before the new screen starts, so it is not still showing
                // on return.
                dialog.dismiss();
                startActivity(new Intent(getBaseContext(), screens[position]));
            }
        });
        dialog.show();
    }
}
