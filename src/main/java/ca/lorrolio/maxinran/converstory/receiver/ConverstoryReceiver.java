/*
 * Any broadcast delivered to this receiver, whatever its action or extras, makes the application
 * refresh its network status.
 */
package ca.lorrolio.maxinran.converstory.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ca.lorrolio.maxinran.converstory.MyApplication;

public class ConverstoryReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MyApplication.updateNetworkStatus();
    }
}
