package ir.zenreria.contactspro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SilentManagerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Starts the service through an implicit action string, so the service has to declare that
        // action.
        Intent serviceIntent = new Intent("ir.zenreria.intent.action.CM_SERVICE");
        context.startService(serviceIntent);
    }
}
