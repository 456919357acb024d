/*
 * Shows a reminder as a non-cancelable dialog that can appear over the lock screen and plays the
 * default alarm sound until the user accepts. The intent carries the contact name, the message and
 * a list of further reminder intents. When this reminder is closed, finish stops the sound and
 * starts the next queued intent, so several reminders are shown one after another.
 */
package ir.zenreria.contactspro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.rey.material.app.Dialog;

import ir.zenreria.contactspro.Application;
import ir.zenreria.contactspro.R;

import java.io.IOException;
import java.util.ArrayList;

public class AlarmActivity extends Activity {

    private Typeface font;
    /**
     * Queue of further alarm intents still to show; each instance hands the remainder on to the
     * next one in finish.
     */
    private ArrayList<Intent> intents;

    private MediaPlayer mMediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.empty_activity);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        font = Typeface.createFromAsset(getAssets(), Application.FONT_NAME);

        intents = getIntent().getParcelableArrayListExtra("intents");

        TextView textView = new TextView(this);
        textView.setText(getIntent().getStringExtra("msg"));
        textView.setPadding(20, 20, 20, 20);
        textView.setTypeface(font);

        final Dialog dialog = new Dialog(this, R.style.AppTheme);
        dialog.title("یادآور برای " + getIntent().getStringExtra("name"))
                .positiveAction(R.string.accept).contentView(textView)
                .cancelable(false)
                .positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        finish();
                    }
                });
        dialog.show();
        // These flags let the dialog show over the lock screen, turn the screen on and keep it on
        // while the reminder waits.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        playSound(this, getAlarmUri());
    }

    /**
     * Plays the URI on the alarm stream, and only when that stream's volume is above zero, so a
     * muted alarm stream shows the dialog without sound. An IOException while loading the source
     * is logged and the dialog stays open.
     */
    private void playSound(Context context, Uri alert) {
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(context, alert);
            final AudioManager audioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);

            if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            }
        } catch (IOException e) {
            Log.e("error", e.getMessage(), e);
        }
    }

    /**
     * Falls back from the default alarm sound to the notification sound, then to the ringtone.
     */
    private Uri getAlarmUri() {
        Uri alert = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_ALARM);
        if (alert == null) {
            alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (alert == null) {
                alert = RingtoneManager
                        .getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            }
        }
        return alert;
    }

    /**
     * Stops and releases the sound, closes this screen and chains the next reminder. For example,
     * with intents [B, C] this starts B carrying [C]; B later starts C carrying an empty list, and
     * C starts nothing.
     */
    @Override
    public void finish() {
        mMediaPlayer.stop();
        mMediaPlayer.release();
        super.finish();
        if (!intents.isEmpty()) {
            Intent intent = intents.remove(0);
            intent.putParcelableArrayListExtra("intents", intents);
            startActivity(intent);
        }
    }
}
