/*
 * Menu screen for encrypted SMS with two entries: send opens CipherSmsSendActivity and open opens
 * CipherSmsOpenActivity. Each entry's icon and label share one click listener, the bundled font is
 * applied to every text shown, and the layout's toolbar stands in for the default title bar.
 */
package ir.zenreria.contactspro.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ir.zenreria.contactspro.Application;
import ir.zenreria.contactspro.R;

public class CipherSmsActivity extends AppCompatActivity {

    private Typeface font;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cipher_sms);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        font = Typeface.createFromAsset(getAssets(), Application.FONT_NAME);

        TextView activityTitle = (TextView) findViewById(R.id.activity_title);
        if (activityTitle != null) {
            activityTitle.setTypeface(font);
        }

        TextView send_text = (TextView) findViewById(R.id.send_text);
        ImageView send_icon = (ImageView) findViewById(R.id.send_icon);
        // Both the send icon and its label use this listener, so either one opens the screen for
        // composing a ciphered message.
        View.OnClickListener sendOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), CipherSmsSendActivity.class);
                startActivity(intent);
            }
        };
        // Each view is wired only if the layout provides it, so a missing icon or label is skipped
        // instead of failing.
        if (send_icon != null) {
            send_icon.setOnClickListener(sendOnClickListener);
        }
        if (send_text != null) {
            send_text.setOnClickListener(sendOnClickListener);
            send_text.setTypeface(font);
        }

        TextView cipher_text = (TextView) findViewById(R.id.cipher_text);
        ImageView cipher_icon = (ImageView) findViewById(R.id.cipher_icon);
        // Both the cipher icon and its label use this listener, so either one opens the screen for
        // reading a ciphered message.
        View.OnClickListener cipherOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), CipherSmsOpenActivity.class);
                startActivity(intent);
            }
        };
        if (cipher_icon != null) {
            cipher_icon.setOnClickListener(cipherOnClickListener);
        }
        if (cipher_text != null) {
            cipher_text.setOnClickListener(cipherOnClickListener);
            cipher_text.setTypeface(font);
        }

        // These two labels only receive the font and have no click handling.
        TextView textview9 = (TextView) findViewById(R.id.textView9);
        if (textview9 != null) {
            textview9.setTypeface(font);
        }

        TextView textview10 = (TextView) findViewById(R.id.textView10);
        if (textview10 != null) {
            textview10.setTypeface(font);
        }

        initToolbar();
    }

    /**
     * Installs the layout's toolbar as the action bar and turns off the default title, so the
     * custom title view is the only one shown.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowCustomEnabled(true); // enable it to display a
            // custom view in the action bar.
            ab.setDisplayShowTitleEnabled(false); // disable the default title
        }
    }
}
