/*
 * Lets the user create a "silent" rule for one contact: pick the contact, choose volume, vibrate
 * or silent, add an optional description, then save. onCreate loads the font, reads any contact
 * passed in the intent and wires the views. The contact picker returns through onActivityResult,
 * which updates the shared contact field. The accept button in the toolbar runs check and then
 * saveSilent, which writes a Silent row through the OrmLite helper's DAO before the screen closes.
 */
package ir.zenreria.contactspro.activity;

import android.content.Context;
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.rey.material.widget.RadioButton;

import ir.zenreria.contactspro.Application;
import ir.zenreria.contactspro.R;
import ir.zenreria.contactspro.db.DBHelper;
import ir.zenreria.contactspro.db.OrmLiteCustomActivity;
import ir.zenreria.contactspro.model.Contact;
import ir.zenreria.contactspro.model.Silent;
import ir.zenreria.contactspro.model.SilentType;

import java.sql.SQLException;

public class AddSilentActivity extends OrmLiteCustomActivity<DBHelper> {

    private ImageView addContact;

    /**
     * These three buttons act as one exclusive group through the listeners set in
     * initRadioButtons, and saveSilent reads them to pick the SilentType.
     */
    private RadioButton volume;
    private RadioButton vibrate;
    private RadioButton silent;

    private MaterialEditText desc;

    private Typeface font;
    private TextView contactsTextView;

    /**
     * The selected contact comes from the launching intent's "contact" extra and is replaced by
     * each result from SelectContactActivity; check refuses to save while it is null.
     */
    private Contact contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_silent);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The keyboard stays hidden when the screen opens, so the description field does not grab
        // input straight away.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        font = Typeface.createFromAsset(getAssets(), Application.FONT_NAME);

        contact = getIntent().getParcelableExtra("contact");

        TextView activityTitle = (TextView) findViewById(R.id.activity_title);
        if (activityTitle != null) {
            activityTitle.setTypeface(font);
        }

        desc = (MaterialEditText) findViewById(R.id.desc);
        if (desc != null) {
            desc.setTypeface(font);
        }

        TextView textView3 = (TextView) findViewById(R.id.textView3);
        if (textView3 != null) {
            textView3.setTypeface(font);
        }

        contactsTextView = (TextView) findViewById(R.id.contacts);
        if (contactsTextView != null) {
            contactsTextView.setTypeface(font);
        }

        addContact = (ImageView) findViewById(R.id.add_contact);
        // One listener is shared by the icon and the contact label, so tapping either opens the
        // picker with request code 0, which onActivityResult matches.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseContext(), SelectContactActivity.class);
                startActivityForResult(intent, 0);
            }
        };
        addContact.setOnClickListener(onClickListener);
        contactsTextView.setOnClickListener(onClickListener);

        // Order matters only in that font is already loaded; refreshContact shows the name from
        // the intent extra if one was passed.
        refreshContact();
        initRadioButtons();
        initToolbar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not examined: any returned data intent replaces the contact, while a
        // null data intent leaves the current contact unchanged.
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
     * Writes the selected contact's name into the contacts label. It does nothing when no contact
     * is chosen, so the layout's initial text stays.
     */
    private void refreshContact() {
        if (contactsTextView != null && contact != null) {
            contactsTextView.setText(contact.getName());
        }
    }

    /**
     * Makes the three buttons mutually exclusive by hand. For example, checking vibrate while
     * volume is on fires vibrate's listener with true, which clears silent and volume; their
     * listeners then run with false and only uncheck themselves, so no loop forms. Nothing is
     * wired if any of the three views is missing.
     */
    private void initRadioButtons() {
        volume = (RadioButton) findViewById(R.id.volume);
        vibrate = (RadioButton) findViewById(R.id.vibrate);
        silent = (RadioButton) findViewById(R.id.silent);

        if (volume != null && vibrate != null && silent != null) {
            volume.setTypeface(font);
            vibrate.setTypeface(font);
            silent.setTypeface(font);

            volume.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        vibrate.setChecked(false);
                        silent.setChecked(false);
                    }
                    volume.setChecked(isChecked);
                }
            });
            vibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        silent.setChecked(false);
                        volume.setChecked(false);
                    }
                    vibrate.setChecked(isChecked);
                }
            });
            silent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        volume.setChecked(false);
                        vibrate.setChecked(false);
                    }
                    silent.setChecked(isChecked);
                }
            });
        }
    }

    /**
     * Validates for the accept button. It returns an error message asking the user to choose a
     * contact, or null when the form can be saved.
     */
    private String check() {
        if (contact == null) {
            return "یک مخاطب را انتخاب کنید.";
        }
        return null;
    }

    /**
     * Builds an active Silent for the chosen contact and inserts it through the helper's DAO. An
     * empty description is left unset rather than stored as an empty string. Returns false on a
     * SQLException, and the caller then keeps the screen open.
     */
    private boolean saveSilent() {
        Silent silent = new Silent();
        silent.setActive(true);
        silent.setContact(contact);
        if (desc.getText().length() > 0) {
            silent.setDesc(desc.getText().toString());
        }
        // The checks run in order, so if more than one button were checked the later one would
        // win. With none checked, setType is never called.
        if (volume.isChecked()) {
            silent.setType(SilentType.NONE);
        }
        if (vibrate.isChecked()) {
            silent.setType(SilentType.VIBRATE);
        }
        if (this.silent.isChecked()) {
            silent.setType(SilentType.SILENT);
        }
        try {
            getHelper().getSilentsDao().create(silent);
        } catch (SQLException e) {
            Log.e("error", e.getMessage(), e);
            return false;
        }
        return true;
    }

    /**
     * Installs the layout's toolbar as the action bar and hides its default title; cancel closes
     * without saving.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ImageView cancel = (ImageView) findViewById(R.id.cancel);
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }

        final ImageView accept = (ImageView) findViewById(R.id.accept);
        if (accept != null) {
            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hides the soft keyboard first, whether or not the save goes ahead.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(accept.getWindowToken(), 0);
                    String error = check();
                    if (error == null) {
                        if (saveSilent())
                            finish();
                        else
                            Snackbar.make(volume, "ذخیره انجام نشد.", Snackbar.LENGTH_LONG).show();
                    } else {
                        // The Snackbar is attached through the volume button view, and the screen
                        // stays open so the user can pick a contact.
                        Snackbar.make(volume, error, Snackbar.LENGTH_LONG).show();
                    }
                }
            });
        }

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowCustomEnabled(true); // enable it to display a
            // custom view in the action bar.
            ab.setDisplayShowTitleEnabled(false); // disable the default title
        }
    }
}
