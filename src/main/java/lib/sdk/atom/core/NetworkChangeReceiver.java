/*
 * Asks the AtomManager singleton to re-read the network state on each connectivity broadcast; an
 * intent with any other action is ignored.
 */
package lib.sdk.atom.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.quavatro.ingkee.atom.AtomManager;

/**
 * Keeps the atom model's network fields current as connectivity changes.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            AtomManager.getInstance().refreshNetworkState();
        }
    }
}
