/*
 * Screen for creating a reminder for one contact: the user picks a contact (and one of its phone
 * numbers), writes a message, picks a Persian date and a time, and chooses one of three delivery
 * kinds. The picked date parts and time are kept in plain int fields, and the date pickers and
 * time picker write into them through the two listener callbacks at the end of the class. Each
 * year, month or day checkbox decides whether that part is fixed or left as "every" in the stored
 * reminder. The accept button runs check(), turns the Persian date into a Gregorian one, stores a
 * Time and a Reminder through the helper's DAOs and then asks the Application to schedule the next
 * alarm.
 */
package ir.zenreria.contactspro.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.time.RadialPickerLayout;
import com.mohamadamin.persianmaterialdatetimepicker.time.TimePickerDialog;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.RadioButton;

import ir.zenreria.contactspro.Application;
import ir.zenreria.contactspro.R;
import ir.zenreria.contactspro.adapters.MenuAdapter;
import ir.zenreria.contactspro.db.DBHelper;
import ir.zenreria.contactspro.db.OrmLiteCustomActivity;
import ir.zenreria.contactspro.model.Contact;
import ir.zenreria.contactspro.model.MenuItem;
import ir.zenreria.contactspro.model.Reminder;
import ir.zenreria.contactspro.model.ReminderType;
import ir.zenreria.contactspro.model.Time;
import ir.zenreria.contactspro.tools.calendar.CalendarUtils;
import ir.zenreria.contactspro.tools.calendar.PersianDate;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own listener for both Persian pickers, so onDateSet and onTimeSet are the only
 * places the year, month, day, hour and min fields change from their -1 "not picked" value.
 */
public class AddReminderActivity extends OrmLiteCustomActivity<DBHelper> implements TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {
    private TextView contactsTextView;
    private ImageView addContact;
    private MaterialEditText msg;
    private CheckBox yearCheck;
    private CheckBox monthCheck;
    private CheckBox dayCheck;
    private TextView yearText;
    private TextView monthText;
    private TextView dayText;
    private TextView timeText;
    private RadioButton sms;
    private RadioButton alarm;
    private RadioButton notification;
    /**
     * Null until a contact arrives through the launching intent or the contact picker; check()
     * refuses to save while it is null.
     */
    private Contact contact;
    private Typeface font;
    /**
     * Starts empty, becomes the chosen phone, and is set to null when the contact has no phones;
     * check() uses that null to block SMS reminders.
     */
    private String number = "";
    /**
     * Persian date parts from onDateSet, with month kept 1-based; -1 means the user has not picked
     * a date yet.
     */
    private int year=-1;
    private int month=-1;
    private int day=-1;
    /**
     * Set to true only when the matching checkbox is unchecked, which lets check() accept a
     * missing date part; nothing here sets them back to false.
     */
    private boolean everyYear=false;
    private boolean everyMonth=false;
    private boolean everyDay=false;
    /**
     * -1 until onTimeSet runs; check() needs both to be zero or more before it returns null.
     */
    private int hour=-1;
    private int min=-1;

    /**
     * Loads the font, reads an optional "contact" parcelable from the launching intent, wires
     * every view listener, and only then fills the contact, radio buttons and toolbar, because
     * those steps use views and the font set up here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_reminder);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        font = Typeface.createFromAsset(getAssets(), Application.FONT_NAME);
        contact = getIntent().getParcelableExtra("contact");
        TextView tv = (TextView)findViewById(R.id.activity_title);
        if (tv!=null)
            tv.setTypeface(font);
        tv = (TextView)findViewById(R.id.textView3);
        if (tv!=null)
            tv.setTypeface(font);
        contactsTextView=(TextView)findViewById(R.id.contacts);
        if (contactsTextView!=null)
            contactsTextView.setTypeface(font);

        addContact=(ImageView)findViewById(R.id.add_contact);
        // One listener is shared by the icon and the contact label, so either one opens
        // SelectContactActivity with request code 0, which onActivityResult handles.
        View.OnClickListener selectContact=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getBaseContext(),SelectContactActivity.class);
                startActivityForResult(intent,0);
            }
        };
        addContact.setOnClickListener(selectContact);
        contactsTextView.setOnClickListener(selectContact);

        msg=(MaterialEditText)findViewById(R.id.msg);
        if (msg!=null)
            msg.setTypeface(font);

        yearCheck=(CheckBox) findViewById(R.id.year_check);
        monthCheck=(CheckBox) findViewById(R.id.month_check);
        dayCheck=(CheckBox) findViewById(R.id.day_check);

        yearCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Shows the picked year when checked and the "every year" text when unchecked; the
                // month and day listeners below follow the same pattern with their own fields and
                // flags.
                buttonView.setChecked(isChecked);
                everyYear = !isChecked;
                if (isChecked)
                    yearText.setText("سال "+year);
                else {
                    yearText.setText("هر سال");
                }
            }
        });
        monthCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                buttonView.setChecked(isChecked);
                everyMonth = !isChecked;
                if (isChecked)
                    monthText.setText("ماه "+month);
                else {
                    monthText.setText("هر ماه");
                }
            }
        });
        dayCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                buttonView.setChecked(isChecked);
                everyDay = !isChecked;
                if (isChecked)
                    dayText.setText("روز "+day);
                else {
                    dayText.setText("هر روز");
                }
            }
        });


        yearText=(TextView)findViewById(R.id.year_text);
        if (yearText!=null)
            yearText.setTypeface(font);
        monthText=(TextView)findViewById(R.id.month_text);
        if (monthText!=null)
            monthText.setTypeface(font);
        dayText=(TextView)findViewById(R.id.day_text);
        if (dayText!=null)
            dayText.setTypeface(font);

        timeText=(TextView)findViewById(R.id.clock);
        if (timeText!=null)
            timeText.setTypeface(font);


        ImageView datePicker=(ImageView) findViewById(R.id.date_picker);
        if (datePicker!=null)
            datePicker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar calendar = Calendar.getInstance();
                    CalendarUtils calendarUtils=new CalendarUtils(calendar);
                    // The picker takes a 0-based month, so one is subtracted from the Iranian
                    // month here, and onDateSet adds it back; for example, Iranian month 7 is
                    // passed as 6 and stored again as 7.
                    DatePickerDialog dpd = DatePickerDialog.newInstance(
                            AddReminderActivity.this,
                            calendarUtils.getIranianYear(), calendarUtils.getIranianMonth()-1, calendarUtils.getIranianDay()
                    );
                    dpd.show(getFragmentManager(), "Datepickerdialog");
                }
            });
        ImageView timePicker=(ImageView) findViewById(R.id.time_picker);
        if (timePicker!=null)
            timePicker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar calendar = Calendar.getInstance();
                    // Opens on the current hour and minute in 24-hour mode; nothing is stored
                    // until onTimeSet runs.
                    TimePickerDialog tpd = TimePickerDialog.newInstance(
                            AddReminderActivity.this,
                            calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true
                    );
                    tpd.show(getFragmentManager(), "Timepickerdialog");
                }
            });
        // Must run after the listeners and fields above are set, because refreshContact and the
        // toolbar handlers use contactsTextView, font and the checkboxes.
        refreshContact();
        initRadioButtons();
        initToolbar();
    }

    /**
     * Shows the contact's name and settles the phone number. With more than one phone, a dialog
     * asks the user to choose. With exactly one phone, that phone is used, and with none, number
     * becomes null. Does nothing when contact is null.
     */
    private void refreshContact() {
        if (contactsTextView!=null&&contact!=null)
            contactsTextView.setText(contact.getName());
        if (contact != null) {
            // Each phone becomes a menu row, so a row's list position is the same index as in
            // getPhones(), and the click handler relies on that.
            if (contact.getPhones() != null && contact.getPhones().size() > 1) {
                // The label shows the name only once a number is chosen, so closing the dialog
                // without choosing one clears the contact in the dismiss listener below.
                contactsTextView.setText("انتخاب مخاطب");
                final Dialog dialog = new Dialog(this);
                dialog.setContentView(R.layout.menu_dialog);
                dialog.setTitle("انتخاب شماره");

                ListView list = (ListView) dialog.findViewById(R.id.list);
                List<MenuItem> menuItems=new ArrayList<>();
                for (String phone:contact.getPhones())
                    menuItems.add(new MenuItem(phone,R.drawable.phone_black));
                MenuAdapter menuAdapter=new MenuAdapter(menuItems,getBaseContext(),font);
                list.setAdapter(menuAdapter);
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dialog.dismiss();
                        // The dismiss listener below also runs after this dismiss, so the label is
                        // set again here to keep the contact when a row was chosen.
                        number = contact.getPhones().get(position);
                        contactsTextView.setText(contact.getName());
                    }
                });
               dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                   @Override
                   public void onDismiss(DialogInterface dialog) {
                       // Clears the contact when the label does not show its name when the dialog
                       // closes, so check() will then ask for a contact again.
                       if(!contactsTextView.getText().equals(contact.getName()))
                           contact=null;
                   }
               });
                dialog.show();
            } else {
                // With zero or one phone no choice is needed; a null number later blocks only the
                // SMS type in check().
                if (contact.getPhones() != null && !contact.getPhones().isEmpty())
                    number = contact.getPhones().get(0);
                else
                    number = null;
                contactsTextView.setText(contact.getName());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0 is used, from the contact picker; a null data intent, such as when
        // the picker is closed without choosing, leaves the current contact as it is.
        switch (requestCode) {
            case 0:
                if (data != null) {
                    contact = data.getParcelableExtra("contact");
                    refreshContact();
                }
                break;
        }
    }

    /**
     * The three buttons with the ids volume, vibrate and silent are used as the SMS, alarm and
     * notification choices.
     */
    private void initRadioButtons() {
        sms=(RadioButton)findViewById(R.id.volume);
        if (sms!=null)
            sms.setTypeface(font);
        alarm=(RadioButton)findViewById(R.id.vibrate);
        if (alarm!=null)
            alarm.setTypeface(font);
        notification=(RadioButton)findViewById(R.id.silent);
        if (notification!=null)
            notification.setTypeface(font);
        // Listeners are attached only when all three views exist, because each listener unchecks
        // the other two; checking one therefore leaves only that one checked.
        if (sms!=null&&alarm!=null&&notification!=null) {
            sms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        alarm.setChecked(false);
                        notification.setChecked(false);
                    }
                    AddReminderActivity.this.sms.setChecked(isChecked);
                }
            });
            alarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        notification.setChecked(false);
                        sms.setChecked(false);
                    }
                    AddReminderActivity.this.alarm.setChecked(isChecked);
                }
            });
            notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        sms.setChecked(false);
                        alarm.setChecked(false);
                    }
                    AddReminderActivity.this.notification.setChecked(isChecked);
                }
            });
        }


    }

    /**
     * Returns the first problem message, or null when the reminder can be saved. Checks run in
     * this order: contact, a phone number for SMS, a non-empty message, the date, and then the
     * time.
     */
    private String check(){
        if (contact==null)
            return "یک مخاطب انتخاب کنید.";

        if (sms.isChecked()&&number==null)
            return "برای ارسال پیامک مخاطب باید حداقل یک تلفن داشته باشد.";
        if (msg.getText().length()<=0)
            return "یک پیام وارد کنید.";

        // The date passes when each part was either picked or marked "every". For example, if year
        // is 1402, the month box was unchecked (so everyMonth is true) and day is 15, the date
        // passes; if hour is still -1, the time message is returned.
        if (!( (year==-1&&!everyYear)||(month==-1&&!everyMonth)||(day==-1&&!everyDay)) ) {

            if (hour >= 0 && min >= 0)
                return null;
            return "ساعت را مشخص نمایید.";
        }
        return "تاریخ را مشخص نمایید.";

    }
    /**
     * Puts the toolbar in custom mode with its title hidden; the accept and cancel icons get their
     * handlers only when an action bar exists.
     */
    private void initToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowCustomEnabled(true);
            ab.setDisplayShowTitleEnabled(false);

            ImageView accept = (ImageView) findViewById(R.id.accept);
            if (accept != null) {
                accept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(accept.getWindowToken(), 0);
                        // The keyboard is hidden first so it does not cover the Snackbar that
                        // shows the message returned by check().
                        String check=check();
                        if(check==null) {
                            Reminder reminder = new Reminder();
                            reminder.setMessage(msg.getText().toString());
                            reminder.setContact(contact);
                            reminder.setNumber(number);
                            Time time=new Time();
                            // Any part still at -1 (a part marked "every" and never picked) is
                            // filled from today's Persian date, so PersianDate always gets three
                            // numbers. These values are also written back to the fields.
                            CalendarUtils today = new CalendarUtils(Calendar.getInstance());
                            if (day<0)
                                day= today.getIranianDay();
                            if (month<0)
                                month= today.getIranianMonth();
                            if (year<0)
                                year= today.getIranianYear();
                            // Converts the Persian date into a Gregorian Date, then reads its
                            // fields through a Calendar. Only checked parts are copied into the
                            // Time, so an unchecked part is left unset by this code and stands for
                            // "every".
                            PersianDate persianDate=new PersianDate(year,month,day);
                            CalendarUtils calendarUtils=new CalendarUtils(persianDate);
                            Date d=calendarUtils.getGregorianDate();
                            Calendar calendar=Calendar.getInstance();
                            calendar.setTime(d);
                            if (yearCheck.isChecked())
                                time.setYear(calendar.get(Calendar.YEAR));
                            if (monthCheck.isChecked())
                                time.setMonth(calendar.get(Calendar.MONTH));
                            if (dayCheck.isChecked())
                                time.setDay(calendar.get(Calendar.DAY_OF_MONTH));
                            time.setHour(hour);
                            time.setMin(min);
                            time.setSecond(0);
                            reminder.setTime(time);

                            // The radio listeners keep at most one button checked, so at most one
                            // of these calls runs; with none checked, setType is never called.
                            if (sms.isChecked())
                                reminder.setType(ReminderType.SMS);
                            if (alarm.isChecked())
                                reminder.setType(ReminderType.ALARM);
                            if (notification.isChecked())
                                reminder.setType(ReminderType.NOTIFICATION);

                            // The Time row is created before the reminder that holds it.
                            // Scheduling happens only after both rows are stored. A SQLException
                            // is only logged, and the screen still closes.
                            try {
                                getHelper().getTimesDao().create(reminder.getTime());
                                getHelper().getRemindersDao().create(reminder);
                                addAlarm();
                            } catch (SQLException e) {
                                Log.e("error",e.getMessage(),e);
                            }
                            finish();
                        }else
                            Snackbar.make(msg,check,Snackbar.LENGTH_LONG).show();
                    }
                });
            }
            ImageView cancel = (ImageView) findViewById(R.id.cancel);
            if (cancel != null) {
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        }
    }

    /**
     * Leaves the choice of the next alarm to the Application, which runs after every new reminder
     * is stored.
     */
    private void addAlarm() throws SQLException {
        Application application=(Application)getApplication();
        application.setNextAlarm();
    }


    /**
     * Refreshes only the labels of checked parts, so an unchecked part keeps its "every" text
     * after a new date is picked.
     */
    private void setDate(){
        if (yearCheck.isChecked())
            yearText.setText("سال "+year);
        if (monthCheck.isChecked())
            monthText.setText("ماه "+month);
        if (dayCheck.isChecked())
            dayText.setText("روز "+day);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        this.year=year;

        // The picker gives a 0-based month, and the stored value is 1-based; picking the first
        // month stores 1.
        this.month=monthOfYear+1;//persian month
        this.day=dayOfMonth;
        setDate();
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        // The time is shown without zero padding, so 9 and 5 are shown as 9:5; the raw numbers are
        // kept for the stored Time.
        timeText.setText(hourOfDay+":"+minute);
        hour=hourOfDay;
        min=minute;
    }
}
