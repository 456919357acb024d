/*
 * Lets the user pick a contact, then one of that contact's SMS messages, and decrypts the chosen
 * text with an AES password typed into the keyword field. Picking is done as two chained result
 * requests. Request 0 returns a contact from SelectContactActivity. That contact is reloaded and
 * passed to SelectSmsActivity as request 1, which returns the message text under "msg". The
 * toolbar's accept button then decrypts the stored msg with the typed key and shows either the
 * plaintext or a snackbar.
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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.scottyab.aescrypt.AESCrypt;

import ir.zenreria.contactspro.Application;
import ir.zenreria.contactspro.R;
import ir.zenreria.contactspro.db.ContactOperations;
import ir.zenreria.contactspro.db.DBHelper;
import ir.zenreria.contactspro.db.OrmLiteCustomActivity;
import ir.zenreria.contactspro.model.Contact;

import java.security.GeneralSecurityException;

public class CipherSmsOpenActivity extends OrmLiteCustomActivity<DBHelper> {
    private Typeface font;
    private MaterialEditText keyText;
    /**
     * Full text of the chosen SMS, kept for decryption. It stays null until request 1 returns
     * data, and the accept handler checks for that.
     */
    private String msg;
    private Contact contact;
    private TextView openText;
    private TextView msgResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cipher_sms_open);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        font = Typeface.createFromAsset(getAssets(), Application.FONT_NAME);
        TextView textView;
        if ((textView = findViewById(R.id.activity_title)) != null) {
            textView.setTypeface(font);
        }
        //pick a contact, then one of its messages
        ImageView openImg = findViewById(R.id.open);
        openText = findViewById(R.id.open_text);
        // One listener serves both the icon and its label, so tapping either starts the contact
        // step (request 0) of the two-step pick.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), SelectContactActivity.class);
                startActivityForResult(intent, 0);
            }
        };
        if (openImg != null && openText != null) {
            openImg.setOnClickListener(onClickListener);
            openText.setOnClickListener(onClickListener);
            openText.setTypeface(font);
        }
        msgResult = findViewById(R.id.msg_result);
        if (msgResult != null) {
            msgResult.setTypeface(font);
        }
        //keyword
        keyText = findViewById(R.id.keyword);
        if (keyText != null) {
            keyText.setTypeface(font);
        }
        if ((textView = findViewById(R.id.textView11)) != null) {
            textView.setTypeface(font);
        }
        initToolbar();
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
        //decrypt the selected message
        final ImageView accept = findViewById(R.id.accept);
        if (accept != null) {
            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the soft keyboard first so it does not cover the snackbar or the
                    // result text.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(accept.getWindowToken(), 0);
                    try {
                        if (msg == null) {
                            Snackbar.make(msgResult,
                                    "یک پیامک را انتخاب نمایید.",
                                    Snackbar.LENGTH_LONG).show();
                        } else {
                            // The key is used exactly as typed, including an empty one, and the
                            // whole decrypted text replaces msgResult's content.
                            msgResult.setText(decrypt(msg, keyText.getText().toString()));
                        }
                    } catch (GeneralSecurityException e) {
                        Snackbar.make(msgResult,
                                "کلمه رمز اشتباه است",
                                Snackbar.LENGTH_LONG).show();
                    } catch (IllegalArgumentException e) {
                        Snackbar.make(msgResult,
                                "عدم توانایی در رمزگشایی، مطمئن شوید پیامک رمزگذاری شده باشد.",
                                Snackbar.LENGTH_LONG).show();
                    }
                }
            });
        }

    }

    /**
     * AESCrypt.decrypt takes the password first and the ciphertext second, so the arguments are
     * passed in the opposite order from this method's parameters.
     */
    private String decrypt(String msg, String key)
            throws GeneralSecurityException, IllegalArgumentException {
        return AESCrypt.decrypt(key, msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // resultCode is not checked, so only a null data intent stops a step. Request 0 feeds
        // request 1, and request 1 sets msg.
        switch (requestCode) {
            case 0:
                if (data != null) {
                    contact = data.getParcelableExtra("contact");
                    // The parcelled contact is used only for its id. The full record is loaded
                    // again through the content resolver and the ORM helper before it is handed to
                    // SelectSmsActivity.
                    contact = ContactOperations.load(contact.getCid(), getContentResolver(), getHelper());
                    Intent intent = new Intent(this, SelectSmsActivity.class);
                    intent.putExtra("contact", contact);
                    startActivityForResult(intent, 1);
                }
                break;
            case 1:
                if (data != null) {
                    msg = data.getStringExtra("msg");
                    // Only a preview is shown. For example, a 44-character ciphertext displays
                    // characters 0 to 19, while msg keeps all 44 for decryption.
                    if (msg.length() > 20)
                        openText.setText(msg.substring(0, 20));
                    else
                        openText.setText(msg);
                }
                break;
        }
    }
}
