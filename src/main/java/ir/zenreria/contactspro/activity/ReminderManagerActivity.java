/*
 * onCreate sets the shared layout's title and font and wires the add button. The list itself is
 * built in onResume, so reminders added or changed in the other screens show up whenever this
 * screen returns. Each reminder is read from its table, its contact and time are fetched again by
 * id, and only then does the adapter get the list. A tapped row is passed on whole as a
 * Parcelable.
 */
package ir.zenreria.contactspro.activity;

import android.content.Intent;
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
import ir.zenreria.contactspro.adapters.ReminderAdapter;
import ir.zenreria.contactspro.db.DBHelper;
import ir.zenreria.contactspro.db.OrmLiteCustomActivity;
import ir.zenreria.contactspro.model.Reminder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists every stored reminder, with its contact and time loaded; a tap opens its details and the
 * toolbar's add button the add screen. The silent rules' layout serves with another title.
 */
public class ReminderManagerActivity extends OrmLiteCustomActivity<DBHelper> {

    private Typeface font;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_silent_manager);
        font = Typeface.createFromAsset(getAssets(), Application.FONT_NAME);
        TextView activityTitle = (TextView) findViewById(R.id.activity_title);
        activityTitle.setTypeface(font);
        activityTitle.setText(R.string.reminders);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowCustomEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
        }
        ImageView add = (ImageView) findViewById(R.id.add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getBaseContext(), AddReminderActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts empty, so the adapter still gets a list if the query throws. A failure inside the
        // loop instead leaves the queried reminders with only some of them filled in.
        List<Reminder> reminders = new ArrayList<>();
        try {
            reminders = getHelper().getRemindersDao().queryForAll();
            for (Reminder reminder : reminders) {
                // The foreign fields come back from queryForAll holding only their ids. Each
                // contact and time is therefore read again, which fills in the name, hour and
                // other fields for the adapter and the details screen.
                reminder.setContact(getHelper().getContactsDao().queryForId(reminder.getContact().getCid()));
                reminder.setTime(getHelper().getTimesDao().queryForId(reminder.getTime().getId()));
            }
        } catch (SQLException e) {
            Log.e("error", e.getMessage(), e);
        }
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ReminderAdapter(reminders, getBaseContext(), font));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getBaseContext(), ReminderDetailsActivity.class);
                // The reminder parcels its contact and time as well, so the details screen
                // receives the filled-in copies without running a query.
                intent.putExtra("reminder", (Parcelable) parent.getItemAtPosition(position));
                startActivity(intent);
            }
        });
        // The empty text is shown in place of the list while the list has no rows.
        list.setEmptyView(findViewById(R.id.empty_text));
    }
}
