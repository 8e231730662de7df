/*
 * Passes a user id either to the AnalyticsQueue's worker thread or to remoteSyncer, decided each
 * time run executes. With background threading enabled it makes sure the worker thread exists and
 * sets the id there, then returns unless AnalyticsFlags.fallThrough is set. Otherwise, or when
 * falling through, the id goes to remoteSyncer.invoke together with methodKey, which the static
 * block builds once per class load.
 */
package com.apptimize;

class SetUserIdTask extends Tally {

    final AnalyticsQueue queue;

    final String userId;

    private static final String methodKey;

    // Decode the obfuscated string constant.
    static {
        char[] chars = "".toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            // Each character is XORed in place with a key chosen by its position modulo five, and
            // the finished string is interned.
            switch (i % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 3;
                    break;
                default:
                    key = 24;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        methodKey = new String(chars).intern();
    }

    SetUserIdTask(AnalyticsQueue queue, String userId) {
        this.queue = queue;
        this.userId = userId;
    }

    @Override
    public void run() {
        if (this.queue.core.environment.threading().isBackgroundEnabled()) {
            AnalyticsQueue.ensureWorkerThread(this.queue);
            AnalyticsQueue.setUserId(this.queue, this.userId);
            if (!AnalyticsFlags.fallThrough) {
                return;
            }
        }
        this.queue.core.remoteSyncer.invoke(methodKey, this.userId);
    }
}
