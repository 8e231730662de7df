package com.apptimize;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import java.util.Map;

class BroadcastMessageTask extends Tally {

    final MessageHub this$0;

    final boolean val$includeMainProcess;

    final Message val$msg;

    private static final String[] d;

    // Decode the obfuscated string constants.
    static {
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
        d = decoded;
    }

    BroadcastMessageTask(MessageHub outer, boolean includeMainProcess, Message message) {
        this.this$0 = outer;
        this.val$includeMainProcess = includeMainProcess;
        this.val$msg = message;
    }

    @Override
    public void run() {
        boolean fallThrough = gw.n;
        this.this$0.pruneDisconnected();
        for (Map.Entry entry : this.this$0.messengers.entrySet()) {
            if (!this.val$includeMainProcess && ((Integer) entry.getKey()).intValue() == this.this$0.ownId && !fallThrough) {
                continue;
            }
            Message message = Message.obtain(this.val$msg);
            message.what = 3;
            MessageHub.sendWithRetry(this.this$0, (Messenger) entry.getValue(), message, (Integer) entry.getKey());
            if (fallThrough) {
                break;
            }
        }
        Bundle data = this.val$msg.getData();
        String string = data.getString(d[0]);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(data.getString(d[1]));
        stringBuilder.append("");
        stringBuilder.append(string);
        string = stringBuilder.toString();
        if (this.val$includeMainProcess) {
            this.this$0.dataBundles.put(string, data);
            if (!fallThrough) {
                return;
            }
        }
        this.this$0.sharedData.put(string, data);
    }
}
