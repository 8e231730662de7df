package com.apptimize;

import android.os.Bundle;
import android.os.Message;

class SendProviderActionTask extends Tally {

    final MessageHub hub;

    final Object[] args;

    final String providerName;

    final String actionName;

    private static final String[] KEYS;

    // Decode the obfuscated string constants.
    static {
        String[] encoded = {"", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int i = 0;
            while (i < chars.length) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 112;
                        break;
                    case 1:
                        key = 28;
                        break;
                    case 2:
                        key = 60;
                        break;
                    case 3:
                        key = 37;
                        break;
                    default:
                        key = 77;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
                i++;
            }
            decoded[index] = new String(chars).intern();
        }
        KEYS = decoded;
    }

    SendProviderActionTask(MessageHub hub, Object[] args, String providerName, String actionName) {
        this.hub = hub;
        this.args = args;
        this.providerName = providerName;
        this.actionName = actionName;
    }

    @Override
    public void run() {
        SerializableArgs.normalize(this.args);
        Bundle bundle = new Bundle();
        bundle.putString(KEYS[1], this.providerName);
        bundle.putString(KEYS[2], this.actionName);
        bundle.putLong(KEYS[4], 0L);
        bundle.putInt(KEYS[3], this.hub.ownId);
        bundle.putSerializable(KEYS[0], this.args);
        Message message = Message.obtain();
        message.what = 3;
        message.setData(bundle);
        this.hub.enqueueFlagged(message, false);
    }
}
