/*
 * Links a ProcessWorker to a bound Android service. On connection it wraps the binder in a
 * Messenger, stores it on the worker and notifies it. On disconnection it logs an error with the
 * component name and tells the worker the service is unbound.
 */
package com.apptimize;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

class MessengerServiceConnection implements ServiceConnection {
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        ApptimizeLogger.debugRemote(ProcessWorker.TAG, messages[1]);
        // The Messenger is stored before onServiceBound runs, so the worker can already send
        // messages from inside that callback.
        outer.messenger = new Messenger(iBinder);
        outer.onServiceBound();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Android calls this when the connection to the service is lost, for example when its
        // process ends, not when the client calls unbindService.
        ApptimizeLogger.errorForced(ProcessWorker.TAG, messages[0] + componentName);
        outer.onServiceUnbound();
    }

    MessengerServiceConnection(ProcessWorker owner) {
        outer = owner;
    }

    final ProcessWorker outer;
    private static final String[] messages;

    static {
        String[] decoded = new String[2];
        decoded[0] = decode("");
        decoded[1] = decode("");
        messages = decoded;
    }

    // Strings are stored XOR-encoded with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 111;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 125;
                    break;
                default:
                    key = 28;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

}
