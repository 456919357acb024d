/*
 * Lists every stored silent-mode rule with its contact, and opens the add screen or a rule's
 * details. initList reads all rules from the silents DAO, loads each rule's contact through the
 * contacts DAO, and binds a new SilentAdapter. A row tap sends that rule as a parcel to
 * SilentDetailsActivity. Because onResume rebuilds the list, additions, toggles and deletions made
 * on the other screens show when the user comes back.
 */
package ir.zenreria.contactspro.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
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
import ir.zenreria.contactspro.adapters.SilentAdapter;
import ir.zenreria.contactspro.db.DBHelper;
import ir.zenreria.contactspro.db.OrmLiteCustomActivity;
import ir.zenreria.contactspro.model.Silent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The screen is fixed to portrait, and one font asset is shared by the title and the adapter rows.
 */
public class SilentManagerActivity extends OrmLiteCustomActivity<DBHelper> {
    private Typeface font;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_silent_manager);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        font = Typeface.createFromAsset(getAssets(), Application.FONT_NAME);
        TextView activityTitle = (TextView) findViewById(R.id.activity_title);
        if (activityTitle != null) {
            activityTitle.setTypeface(font);
        }
        initToolbar();
        // onResume follows onCreate, so the list is queried and bound twice when the screen first
        // opens.
        initList();
    }

    /**
     * Each call builds a new adapter from a fresh query, not refreshing the old one.
     */
    private void initList() {
        // Starts empty, so a failed query still gives the adapter a list and the empty view shows.
        List<Silent> silents = new ArrayList<>();
        try {
            silents = getHelper().getSilentsDao().queryForAll();
            for (Silent silent : silents) {
                // The rule's contact is replaced with the full row the contacts DAO returns for
                // its cid, so the adapter and the details screen can read name, image and
                // description. If a lookup throws, the rules already read are kept.
                silent.setContact(getHelper().getContactsDao().queryForId(silent.getContact().getCid()));
            }
        } catch (SQLException e) {
            Log.e("error", e.getMessage(), e);
        }

        ListView list = (ListView) findViewById(R.id.list);
        SilentAdapter silentAdapter = new SilentAdapter(silents, getBaseContext(), getHelper(), font);
        if (list != null) {
            list.setAdapter(silentAdapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getBaseContext(), SilentDetailsActivity.class);
                    // The rule is passed as a Parcelable under the key SilentDetailsActivity
                    // reads.
                    intent.putExtra("silent", (Parcelable) parent.getItemAtPosition(position));
                    startActivity(intent);
                }
            });

            TextView emptyTextView = (TextView) findViewById(R.id.empty_text);
            // The empty view is shown by the ListView when the adapter has no rows.
            list.setEmptyView(emptyTextView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding here picks up rows added, changed or deleted while another screen was open.
        initList();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ImageView add = (ImageView) findViewById(R.id.add);
        if (add != null) {
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // New rules are saved by the add screen and appear through onResume.
                    Intent intent = new Intent(getBaseContext(), AddSilentActivity.class);
                    startActivity(intent);
                }
            });
        }

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowCustomEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
        }
    }
}
