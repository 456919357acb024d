package ir.zenreria.contactspro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SilentManagerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Starts the service through its action string, which the service declares; the package
        // makes the intent explicit, as services need since Android 5.
        Intent serviceIntent = new Intent("ir.zenreria.intent.action.CM_SERVICE");
        serviceIntent.setPackage(context.getPackageName());
        context.startService(serviceIntent);
    }
}
