/*
 * Shows one reminder passed in the launching intent: its contact's picture, name and description,
 * an icon and label for its type, its message, and its date and time converted to the Persian
 * calendar. The toolbar's delete button asks for confirmation in a dialog, deletes the reminder's
 * row through the helper's reminders DAO, and closes the screen on success. onCreate must load the
 * shared font before any view uses it, because the dialog's message view, built later in the click
 * handler, reads the same field.
 */
package ir.zenreria.contactspro.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rey.material.app.Dialog;

import ir.zenreria.contactspro.Application;
import ir.zenreria.contactspro.R;
import ir.zenreria.contactspro.db.DBHelper;
import ir.zenreria.contactspro.db.OrmLiteCustomActivity;
import ir.zenreria.contactspro.model.Reminder;
import ir.zenreria.contactspro.tools.LetterTileProvider;
import ir.zenreria.contactspro.tools.calendar.CalendarUtils;
import ir.zenreria.contactspro.tools.calendar.PersianDate;

import java.sql.SQLException;
import java.util.Calendar;

public class ReminderDetailsActivity extends OrmLiteCustomActivity<DBHelper> {


    private Typeface font;
    /**
     * Null when the intent carries no "reminder" extra; the delete handler checks for this before
     * touching the database.
     */
    private Reminder reminder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_details);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        font = Typeface.createFromAsset(getAssets(), Application.FONT_NAME);

        TextView textView4 = (TextView) findViewById(R.id.textView4);
        if (textView4 != null) {
            textView4.setTypeface(font);
        }
        TextView textView5 = (TextView) findViewById(R.id.textView5);
        if (textView5 != null) {
            textView5.setTypeface(font);
        }
        // With no extra, every reminder view keeps its layout text, and only the toolbar is set up
        // below.
        reminder = getIntent().getParcelableExtra("reminder");
        if (reminder != null) {
            if (reminder.getContact() != null) {
                ImageView contactImg = (ImageView) findViewById(R.id.img);
                if (contactImg != null) {
                    // A stored image path is tried first. A letter tile built from the name is
                    // used when there is no path, or when the URI gives no picture.
                    if (reminder.getContact().getImgPath() != null) {
                        try {
                            contactImg.setImageURI(Uri.parse(reminder.getContact().getImgPath()));
                        } catch (Exception e) {
                            Log.e("error", e.getMessage(), e);
                        }
                    } else {
                        LetterTileProvider tileProvider = new LetterTileProvider(getBaseContext());
                        // Builds a 100 by 100 tile, passing the contact name for both text
                        // arguments.
                        Bitmap letterTile = tileProvider.getLetterTile(reminder.getContact().getName(), reminder.getContact().getName(), 100, 100);
                        contactImg.setImageBitmap(letterTile);
                    }
                    // Catches the case where setImageURI threw, which the catch above only logs,
                    // or loaded nothing and left the view without a drawable; either way the
                    // letter tile is drawn instead.
                    if (contactImg.getDrawable() == null) {
                        LetterTileProvider tileProvider = new LetterTileProvider(getBaseContext());
                        Bitmap letterTile = tileProvider.getLetterTile(reminder.getContact().getName(), reminder.getContact().getName(), 100, 100);
                        contactImg.setImageBitmap(letterTile);
                    }
                }

                TextView contactName = (TextView) findViewById(R.id.name);
                if (contactName != null) {
                    contactName.setTypeface(font);
                    contactName.setText(reminder.getContact().getName());
                }

                TextView contactDesc = (TextView) findViewById(R.id.group_name);
                if (contactDesc != null) {
                    contactDesc.setTypeface(font);
                    contactDesc.setText(reminder.getContact().getDesc());
                }

            }
            ImageView typeImg = (ImageView) findViewById(R.id.type_img);
            TextView typeText = (TextView) findViewById(R.id.type_text);
            if (typeImg != null && typeText != null) {
                typeText.setTypeface(font);
                // Only SMS, NOTIFICATION and ALARM are handled; for any other value the icon and
                // label keep their layout defaults.
                switch (reminder.getType()) {
                    case SMS:
                        typeImg.setImageDrawable(getResources().getDrawable(R.drawable.msg_black));
                        typeText.setText(R.string.send_sms);
                        break;
                    case NOTIFICATION:
                        typeImg.setImageDrawable(getResources().getDrawable(R.drawable.notification_black));
                        typeText.setText(R.string.notification);
                        break;
                    case ALARM:
                        typeImg.setImageDrawable(getResources().getDrawable(R.drawable.alarm_black));
                        typeText.setText(R.string.alarm);
                        break;
                }
            }
            TextView msg = (TextView) findViewById(R.id.msg);
            if (msg != null) {
                msg.setTypeface(font);
                msg.setText(reminder.getMessage());

            }

            // Without a time, the year, month, day and time views keep their layout text.
            if(reminder.getTime() != null){

                // Only year, month and day (those not -1, "every"), hour and minute are copied in;
                // every other field keeps the current time's value. The Persian date shown below
                // is converted from this calendar, not read from the raw fields.
                Calendar c = Calendar.getInstance();
                if (reminder.getTime().getYear() != -1) c.set(Calendar.YEAR,reminder.getTime().getYear());
                if (reminder.getTime().getMonth() != -1) c.set(Calendar.MONTH,reminder.getTime().getMonth());
                if (reminder.getTime().getDay() != -1) c.set(Calendar.DATE,reminder.getTime().getDay());
                c.set(Calendar.HOUR_OF_DAY,reminder.getTime().getHour());
                c.set(Calendar.MINUTE,reminder.getTime().getMin());

                // Only the Persian fields of a set part are shown. For example, a reminder with
                // year -1 is converted using the current year, but the year label shows the
                // every-year text, so the converted year is never displayed.
                PersianDate pd = new CalendarUtils(c).getIranianDate();
                TextView yearText = (TextView)findViewById(R.id.year);
                yearText.setTypeface(font);
                if (reminder.getTime().getYear() != -1) {
                    yearText.setText("سال " + pd.getYear());
                } else {
                    yearText.setText("هر سال");
                }

                TextView monthText = (TextView) findViewById(R.id.month);
                monthText.setTypeface(font);
                if (reminder.getTime().getMonth() != -1)
                    monthText.setText("ماه " + pd.getMonth());
                else {
                    monthText.setText("هر ماه");
                }
                TextView dayText = (TextView) findViewById(R.id.day);
                dayText.setTypeface(font);
                if (reminder.getTime().getDay() != -1) {
                    dayText.setText("روز " + pd.getDay());
                } else {
                    dayText.setText("هر روز");
                }
                TextView timeText = (TextView)findViewById(R.id.time);
                timeText.setTypeface(font);
                // Hour and minute are joined without zero padding, so 9 and 5 display as "9:5".
                timeText.setText(reminder.getTime().getHour()+":"+reminder.getTime().getMin());

            }

        }
        // Runs whether or not a reminder was received, so the delete button is always wired.
        initToolbar();
    }

    /**
     * Makes the layout toolbar the action bar, hides its title, and attaches the delete
     * confirmation to the delete icon.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ImageView deleteBtn = (ImageView) findViewById(R.id.delete);
        if (deleteBtn != null) {
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new message view is built on each click, styled with the font loaded in
                    // onCreate.
                    TextView msg = new TextView(getBaseContext());
                    msg.setTypeface(font);
                    msg.setText(R.string.delete_reminder_dialog_msg);
                    msg.setPadding(20, 20, 20, 20);

                    // A new dialog is built on every tap, themed with the app style; back or an
                    // outside tap cancels it because it is cancelable.
                    final Dialog dialog = new Dialog(ReminderDetailsActivity.this, R.style.AppTheme);
                    dialog.title(R.string.delete_reminder_dialog_title)
                            .positiveAction(R.string.accept)
                            .negativeAction(R.string.cancel)
                            .contentView(msg)
                            .cancelable(true)
                            .negativeActionClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Cancelling only closes the dialog; the reminder and the
                                    // screen stay as they are.
                                    dialog.dismiss();
                                }
                            })
                            .positiveActionClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The dialog is closed before the delete, so a failure message
                                    // appears over the details screen rather than over the dialog.
                                    dialog.dismiss();
                                    try {
                                        // The row is removed by id only; without a reminder there
                                        // is nothing to delete. On an SQLException the screen stays
                                        // open and says so.
                                        if (reminder != null)
                                            getHelper().getRemindersDao().deleteById(reminder.getId());
                                    } catch (SQLException e) {
                                        Log.e("error", e.getMessage(), e);
                                        // The message is anchored to the delete button's view. The
                                        // return keeps the activity open so the user can try
                                        // again.
                                        Snackbar.make(findViewById(R.id.delete), "حذف یادآور انجام نشد.", Snackbar.LENGTH_LONG).show();
                                        return;
                                    }
                                    // Reached after a successful delete, and also when there was
                                    // no reminder to delete.
                                    finish();

                                }
                            });
                    dialog.show();
                }
            });
        }
        // Custom action bar content is enabled and the default title text is hidden.
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowCustomEnabled(true);
            ab.setDisplayShowTitleEnabled(false);

        }
    }
}
