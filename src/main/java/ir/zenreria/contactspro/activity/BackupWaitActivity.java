/*
 * Full-screen wait screen that runs a backup export or import in the background, tells the user
 * when it failed, and then closes itself. The "export" and "path" intent extras choose the
 * direction and the file location. finish is overridden to do nothing, so only the private exit
 * path ends the activity once the task is done.
 */
package ir.zenreria.contactspro.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import ir.zenreria.contactspro.Application;
import ir.zenreria.contactspro.R;
import ir.zenreria.contactspro.db.BackupData;
import ir.zenreria.contactspro.db.DBHelper;
import ir.zenreria.contactspro.db.OrmLiteCustomActivity;

public class BackupWaitActivity extends OrmLiteCustomActivity<DBHelper> {

    private Typeface font;

    private boolean export;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This has to come before setContentView; it is placed ahead of super.onCreate so no title
        // bar is ever created.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_load);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        font = Typeface.createFromAsset(getAssets(), Application.FONT_NAME);

        // A missing extra defaults to export, so an intent without it backs up rather than
        // restores.
        export = getIntent().getBooleanExtra("export", true);

        TextView loadText = (TextView) findViewById(R.id.load_text);
        if (loadText != null) {
            loadText.setTypeface(font);
            if (export) {
                loadText.setText(R.string.export_backup);
            } else {
                loadText.setText(R.string.import_backup);
            }
        }
        TextView textView2 = (TextView) findViewById(R.id.textView2);
        if (textView2 != null) {
            textView2.setTypeface(font);
        }

        new BackupTask().execute();
    }

    /**
     * Left empty so back presses and other finish calls cannot close the screen during the
     * operation; only exit ends the activity.
     */
    @Override
    public void finish() {

    }

    private void exit() {
        super.finish();
    }

    /**
     * Runs on the screen's thread, as a toast outlives the screen that closes right after.
     */
    private void failed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), export ? "پشتیبان‌گیری انجام نشد." : "بازیابی پشتیبان انجام نشد.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Reads the path extra, then runs either BackupData.backup or BackupData.loadBackup with this
     * activity's resolver and helper. Any exception is logged and shown to the user in a toast,
     * and exit runs either way, so the screen closes whether or not the operation worked.
     */
    private class BackupTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            String path = getIntent().getStringExtra("path");
            if (export) {
                try {
                    BackupData.backup(path, getBaseContext(), getContentResolver(), getHelper());
                } catch (Exception e) {
                    Log.e("error", e.getMessage(), e);
                    failed();
                }
            } else {
                try {
                    BackupData.loadBackup(path, getBaseContext(), getContentResolver(), getHelper());
                } catch (Exception e) {
                    Log.e("error", e.getMessage(), e);
                    failed();
                }
            }
            exit();
            return null;
        }
    }
}
