/*
 * Lets the user pick one of a contact's text messages and returns its body to the caller. It
 * queries the SMS content provider for rows whose address exactly equals any of the contact's
 * phone numbers. Each row's date is converted to the Persian calendar for display. Tapping a
 * message returns its text under "msg" with RESULT_OK. The contact must arrive as the "contact"
 * extra.
 */
package ir.zenreria.contactspro.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import ir.zenreria.contactspro.Application;
import ir.zenreria.contactspro.R;
import ir.zenreria.contactspro.adapters.SmsAdapter;
import ir.zenreria.contactspro.model.Contact;
import ir.zenreria.contactspro.model.Sms;
import ir.zenreria.contactspro.tools.calendar.CalendarUtils;
import ir.zenreria.contactspro.tools.calendar.PersianDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SelectSmsActivity extends AppCompatActivity {
    /**
     * Caps how many rows are read. Because the counter is checked after each add, with "counter >
     * MAX", up to 101 messages are listed.
     */
    private static final int MAX = 100;
    private Typeface font;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_sms);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
         font = Typeface.createFromAsset(getAssets(), Application.FONT_NAME);

        Contact contact = getIntent().getParcelableExtra("contact");
        Uri smsUri = Uri.parse("content://sms");
        String[] reqCols = new String[]{"_id", "address", "body", "date"};
        ContentResolver cr = getContentResolver();
        // match messages from any of the contact's phone numbers
        String selection = "";
        List<String> phoneArgs = new ArrayList<>();
        if (contact.getPhones() != null) for (String ph : contact.getPhones()) {
            // Each number adds one parameterised clause. For two numbers the string becomes
            // "address = ? or address = ? or ", and the substring below cuts the final four
            // characters " or " to leave "address = ? or address = ?".
            selection += "address = ? or ";
            phoneArgs.add(ph);
        }

        Cursor cur = null;
        // A contact with no phones, or a null phone list, gets no query at all; the cursor stays
        // null and the list is shown empty.
        if (!phoneArgs.isEmpty()) {
            selection = selection.substring(0, selection.length() - 4);
            // No sort order is passed, so rows arrive in the provider's default order, and the cap
            // keeps whichever come first.
            cur = cr.query(smsUri, reqCols, selection, phoneArgs.toArray(new String[0]), null);
        }
        List<Sms> smses = new ArrayList<>();
        int counter = 0;
        if (cur != null) {
            while (cur.moveToNext()) {
                String address = cur.getString(cur.getColumnIndex("address"));
                long date = cur.getLong(cur.getColumnIndex("date"));
                String msg = cur.getString(cur.getColumnIndex("body"));
                Sms sms = new Sms();

                Calendar calendar = Calendar.getInstance();

                calendar.setTimeInMillis(date);
                CalendarUtils utils = new CalendarUtils(calendar);
                PersianDate persianDate = utils.getIranianDate();
                // Renders year/month/day hour:minute with no zero padding, so 14:05 on a given
                // Persian date shows the minute as "5".
                String dateText = String.format("%s/%s/%s %s:%s", persianDate.getYear(), persianDate.getMonth(), persianDate.getDay(), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
                sms.setDate(dateText);
                sms.setMsg(msg);
                sms.setPhone(address);
                smses.add(sms);
                counter++;
                if (counter > MAX)
                    break;
            }
        }

        if (cur != null) {
            // Closed after the loop, including when the cap broke out of it early.
            cur.close();
        }
        SmsAdapter smsAdapter = new SmsAdapter(smses,this,font);
        ListView list = (ListView)findViewById(R.id.list);
        if(list != null){
            list.setAdapter(smsAdapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Sms sms = (Sms)parent.getItemAtPosition(position);
                    Intent i = new Intent();
                    // Only the message body goes back; the sender address and formatted date stay
                    // in this screen.
                    i.putExtra("msg",sms.getMsg());
                    setResult(RESULT_OK,i);
                    finish();
                }
            });

        }

    }
}
