/*
 * Encrypts a typed message with AES under a user-chosen keyword and hands the ciphertext to the
 * device's SMS app, addressed to one phone number of a chosen contact. The contact comes either
 * from the "contact" extra at start or from SelectContactActivity through request 0. Both paths
 * run refreshContact, which fills number and shows the contact's name. The send button validates
 * with check, encrypts, opens an sms: URI with the ciphertext as body and closes the screen.
 */
package ir.zenreria.contactspro.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.scottyab.aescrypt.AESCrypt;

import ir.zenreria.contactspro.Application;
import ir.zenreria.contactspro.R;
import ir.zenreria.contactspro.adapters.MenuAdapter;
import ir.zenreria.contactspro.model.Contact;
import ir.zenreria.contactspro.model.MenuItem;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

public class CipherSmsSendActivity extends AppCompatActivity {
    private Typeface font;
    private Contact contact;
    private ImageView addContact;
    private MaterialEditText keyword;
    private MaterialEditText msg;
    private TextView contactsTextView;
    /**
     * Phone number the message goes to. It starts empty and is set only when refreshContact picks
     * one of the contact's phones.
     */
    private String number = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cipher_sms_send);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Keeps the keyboard hidden when the screen opens, even though it holds two edit fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        font = Typeface.createFromAsset(getAssets(), Application.FONT_NAME);
        TextView textView;
        if ((textView = findViewById(R.id.activity_title)) != null) {
            textView.setTypeface(font);
        }
        //recipient
        contact = getIntent().getParcelableExtra("contact");
        contactsTextView = findViewById(R.id.contact_name);
        if (contactsTextView != null) {
            contactsTextView.setTypeface(font);
        }
        addContact = findViewById(R.id.add_contact);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), SelectContactActivity.class);
                startActivityForResult(intent, 0);
            }
        };
        addContact.setOnClickListener(onClickListener);
        contactsTextView.setOnClickListener(onClickListener);
        //keyword
        keyword = findViewById(R.id.keyword);
        if (keyword != null) {
            keyword.setTypeface(font);
        }
        //msg
        msg = findViewById(R.id.msg);
        if (msg != null) {
            msg.setTypeface(font);
        }
        if ((textView = findViewById(R.id.textView11)) != null) {
            textView.setTypeface(font);
        }
        refreshContact();
        initToolbar();
    }

    /**
     * There are three cases. With no phones, the contact is cleared and a snackbar is shown. With
     * exactly one phone, that number is taken at once. With several phones, a dialog lets the user
     * choose, and the name is shown only after a choice.
     */
    private void refreshContact() {
        if (contactsTextView != null && contact != null)
            //get the number
            if (contact.getPhones() != null && !contact.getPhones().isEmpty()) {
                if (contact.getPhones().size() > 1) {
                    final Dialog dialog = new Dialog(this);
                    dialog.setContentView(R.layout.menu_dialog);
                    dialog.setTitle("انتخاب شماره");
                    final ListView list = dialog.findViewById(R.id.list);

                    // Menu items are built in the same order as getPhones, so a clicked list
                    // position indexes the phone list directly.
                    List<MenuItem> menuItems = new ArrayList<>();
                    for (String n : contact.getPhones()) {
                        menuItems.add(new MenuItem(n, R.drawable.phone_black));
                    }

                    final MenuAdapter menuAdapter = new MenuAdapter(menuItems, getBaseContext(), font);
                    list.setAdapter(menuAdapter);

                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            dialog.dismiss();
                            // For example, with phones ["A", "B"], tapping position 1 sets number
                            // to "B".
                            number = contact.getPhones().get(position);
                            contactsTextView.setText(contact.getName());
                        }

                    });
                    // Dismissal also fires after an item click. It clears the contact only when
                    // the label does not show this contact's name, for example after back or an
                    // outside tap, so check then blocks sending.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (!contactsTextView.getText().equals(contact.getName())) {
                                contact = null;
                            }
                        }
                    });
                    dialog.show();
                } else {
                    number = contact.getPhones().get(0);
                    contactsTextView.setText(contact.getName());
                }
            } else {
                contact = null;
                Snackbar.make(addContact,
                        "این مخاطب هیچ شماره تلفنی ندارد.",
                        Snackbar.LENGTH_LONG).show();
            }
    }

    /**
     * resultCode is ignored. Any returned data with a "contact" extra replaces the current contact
     * and runs the number selection again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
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
     * Returns the first failing message, checked in order: keyword, then message text, then
     * contact. A null return means sending may go ahead.
     */
    private String check() {
        String res = null;
        if (keyword.getText().length() <= 0)
            res = "لطفا یک کلمه رمز دلخواه وارد کنید.";
        else if (msg.getText().length() <= 0)
            res = "لطفا محتوای پیامک را وارد کنید.";
        else if (contact == null)
            res = "لطفا یک مخاطب را انتخاب نمایید.";
        return res;
    }

    private void initToolbar() {
        //toolbar itself
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowCustomEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
        }
        //encrypt and hand over to the sms app
        final ImageView send = findViewById(R.id.send);
        if (send != null) {
            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(send.getWindowToken(), 0);
                    final String check = check();
                    if (check == null) {
                        final String key = keyword.getText().toString();
                        final String message = msg.getText().toString();
                        String encryptedMsg = null;
                        try {
                            // If encryption throws, the error is only logged and encryptedMsg
                            // stays null. The intent below is still started.
                            encryptedMsg = AESCrypt.encrypt(key, message);
                        } catch (GeneralSecurityException e) {
                            //handle error
                            Log.e("error", e.getMessage(), e);
                        }
                        // Uri.fromParts builds an sms: URI with number as its scheme-specific
                        // part. ACTION_VIEW opens the SMS app with that recipient, and the
                        // "sms_body" extra prefills the text. finish() then closes this screen so
                        // the user does not come back to it.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", number, null));
                        intent.putExtra("sms_body", encryptedMsg);
                        startActivity(intent);
                        finish();
                    } else
                        Snackbar.make(addContact, check,
                                Snackbar.LENGTH_LONG).show();
                }
            });
        }
        //discard
        ImageView cancel = findViewById(R.id.cancel);
        // Closes the screen without encrypting or sending anything.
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
