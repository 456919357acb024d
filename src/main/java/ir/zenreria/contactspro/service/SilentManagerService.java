/*
 * Watches the phone's call state and, while a call rings, switches the ringer to the mode set by
 * the caller's first active silent rule. The ringer mode found at the first callback is kept in
 * backupState. A later callback that applies no rule waits 500 ms, puts that mode back and clears
 * the field to -1. The listener is registered in onCreate and removed in onDestroy, and rules are
 * read through the ORMLite helper that the base service supplies.
 */
package ir.zenreria.contactspro.service;

import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteBaseService;

import ir.zenreria.contactspro.db.ContactOperations;
import ir.zenreria.contactspro.db.DBHelper;
import ir.zenreria.contactspro.model.Contact;
import ir.zenreria.contactspro.model.Silent;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SilentManagerService extends OrmLiteBaseService<DBHelper> {

    protected AudioManager audioManager;

    private PhoneListener phoneListener;
    /**
     * -1 means no mode is saved; any other value is a ringer mode waiting to be restored.
     */
    private int backupState = -1;

    public SilentManagerService() {
        // The same listener instance must be passed again to unregister it in deactivateListener.
        phoneListener = new PhoneListener();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    /**
     * Registers for call-state changes for as long as the service runs; onDestroy unregisters.
     */
    private void activateListener() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

    }

    private void deactivateListener() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This is set before the listener is registered, because the listener's callbacks use
        // audioManager.
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        activateListener();
    }

    @Override
    public void onDestroy() {
        // The listener is unregistered before super.onDestroy, which releases the helper that the
        // rule lookups use.
        deactivateListener();
        super.onDestroy();
    }

    /**
     * Returns null when the number matches no contact or the query fails, and an empty list when
     * the contact has no rules. Matching uses a Silent whose contact has only the cid set.
     */
    private List<Silent> getSilents(String phone) {
        String id = ContactOperations.getContactId(this, phone);
        List<Silent> results = null;
        if (id != null && !id.isEmpty()) {
            Contact contact = new Contact();
            contact.setCid(id);
            Silent template = new Silent();
            template.setContact(contact);
            try {
                results = getHelper().getSilentsDao().queryForMatching(template);
            } catch (SQLException e) {
                Log.e("error", e.getMessage(), e);
            }
        }
        return results;
    }

    public class PhoneListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            // Example: the ringer is normal and a call rings from a contact whose first active
            // rule is VIBRATE, so backup becomes normal and vibrate is set. On answering, OFFHOOK
            // applies nothing, so after 500 ms normal is restored and backup is reset to -1.
            if (backupState < 0) {
                backupState = audioManager.getRingerMode();
            }

            boolean applied = false;

            // Only RINGING can apply a rule; IDLE and OFFHOOK always go to the restore step.
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    List<Silent> silents = getSilents(incomingNumber);
                    if (silents != null) {
                        // only the first active rule for the caller applies
                        for (Silent silent : silents) {
                            if (silent.isActive()) {
                                switch (silent.getType()) {
                                    case SILENT:
                                        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                                        applied = true;
                                        break;
                                    case VIBRATE:
                                        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                                        applied = true;
                                        break;
                                    case NONE:
                                        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                                        applied = true;
                                        break;
                                }
                                break;
                            }
                        }
                    }
                    break;
            }

            if (!applied && backupState >= 0) {
                try {
                    // This sleep blocks the thread running the callback.
                    TimeUnit.MILLISECONDS.sleep(500);
                } catch (InterruptedException e) {
                    Log.e("error", e.getMessage(), e);
                }
                audioManager.setRingerMode(backupState);
                backupState = -1;
            }
        }
    }
}
