/*
 * Backup menu screen offering two entries: export opens ExportBackupActivity and import opens
 * ImportBackupActivity. Each entry has an icon and a label that share one click listener. The
 * bundled font is applied to the visible texts, and the layout's toolbar replaces the default
 * title bar.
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

public class BackupActivity extends AppCompatActivity {

    private Typeface font;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        font = Typeface.createFromAsset(getAssets(), Application.FONT_NAME);

        TextView activityTitle = (TextView) findViewById(R.id.activity_title);
        if (activityTitle != null) {
            activityTitle.setTypeface(font);
        }

        ImageView export_icon = (ImageView) findViewById(R.id.export_icon);
        TextView export_text = (TextView) findViewById(R.id.export_text);
        // The icon and label share this listener, so either one opens the export screen. Each is
        // wired only if it exists in the layout.
        View.OnClickListener exportOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), ExportBackupActivity.class);
                startActivity(intent);
            }
        };
        if (export_icon != null) {
            export_icon.setOnClickListener(exportOnClickListener);
        }
        if (export_text != null) {
            export_text.setOnClickListener(exportOnClickListener);
            export_text.setTypeface(font);
        }

        ImageView import_icon = (ImageView) findViewById(R.id.import_icon);
        TextView import_text = (TextView) findViewById(R.id.import_text);
        // Works the same way as export: tapping either the icon or the label opens
        // ImportBackupActivity.
        View.OnClickListener importOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), ImportBackupActivity.class);
                startActivity(intent);
            }
        };
        if (import_icon != null) {
            import_icon.setOnClickListener(importOnClickListener);
        }
        if (import_text != null) {
            import_text.setOnClickListener(importOnClickListener);
            import_text.setTypeface(font);
        }

        TextView textview9 = (TextView) findViewById(R.id.textView9);
        if (textview9 != null) {
            textview9.setTypeface(font);
        }

        initToolbar();
    }


    /**
     * Installs the layout's toolbar as the action bar and hides the default title so only the
     * custom title view shows.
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
