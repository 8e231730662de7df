/*
 * Sends a copy of a message to each process messenger the hub holds, then files the message's data
 * bundle in one of the hub's maps under a key built from two bundle strings.
 * MessageFlags.fallThrough changes the flow: only the first messenger is sent to, the hub's own
 * process is not skipped, and with includeMainProcess the bundle goes to both maps.
 */
package com.apptimize;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import java.util.Map;

class BroadcastMessageTask extends Tally {

    final MessageHub hub;

    final boolean includeMainProcess;

    final Message msg;

    private static final String[] KEYS;

    // Decode the obfuscated string constants.
    static {
        // Each character is XORed with a key picked by its index modulo 5 and the result is
        // interned; running the same pass again restores the input.
        String[] encoded = {"", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int i = 0;
            while (i < chars.length) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 87;
                        break;
                    case 1:
                        key = 102;
                        break;
                    case 2:
                        key = 67;
                        break;
                    case 3:
                        key = 26;
                        break;
                    default:
                        key = 94;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
                i++;
            }
            decoded[index] = new String(chars).intern();
        }
        KEYS = decoded;
    }

    BroadcastMessageTask(MessageHub hub, boolean includeMainProcess, Message message) {
        this.hub = hub;
        this.includeMainProcess = includeMainProcess;
        this.msg = message;
    }

    @Override
    public void run() {
        // Read once, so the send loop and the storage step below follow the same setting.
        boolean fallThrough = MessageFlags.fallThrough;
        this.hub.pruneDisconnected();
        for (Map.Entry<Integer, Messenger> entry : this.hub.messengers.entrySet()) {
            if (!this.includeMainProcess && entry.getKey() == this.hub.ownId && !fallThrough) {
                continue;
            }
            // Each recipient gets its own copy with what set to 3, leaving the original msg as it
            // was for the data read below.
            Message message = Message.obtain(this.msg);
            message.what = 3;
            MessageHub.sendWithRetry(this.hub, entry.getValue(), message, entry.getKey());
            if (fallThrough) {
                break;
            }
        }
        Bundle data = this.msg.getData();
        // String concatenation turns a missing string into "null", so a bundle lacking either
        // value still gets a key; a later bundle with the same key replaces the earlier one.
        String key = data.getString(KEYS[1]) + "" + data.getString(KEYS[0]);
        // With includeMainProcess the bundle goes to dataBundles only, unless fallThrough also
        // puts it in sharedData; without it, only sharedData is used.
        if (this.includeMainProcess) {
            this.hub.dataBundles.put(key, data);
            if (!fallThrough) {
                return;
            }
        }
        this.hub.sharedData.put(key, data);
    }
}
