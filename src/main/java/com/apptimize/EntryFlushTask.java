/*
 * Delivers one analytics entry. When background threading is enabled, it attaches the core's
 * attributes to the builder, makes sure the queue's worker thread exists and hands the entry to
 * the queue. Otherwise it forwards the builder and priority to the remote syncer under methodKey.
 */
package com.apptimize;

class EntryFlushTask extends Tally {

    final AnalyticsQueue queue;

    final RequestBuilder entryToAddBuilder;

    final Priority entryStoreFlushing;

    private static final String methodKey;

    // Decode the obfuscated string constant.
    static {
        // Builds methodKey once at class load: each character is XORed with one of five keys
        // chosen by its index modulo 5, and the result is interned.
        char[] chars = "".toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 21;
                    break;
                case 1:
                    key = 39;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 14;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        methodKey = new String(chars).intern();
    }

    EntryFlushTask(AnalyticsQueue queue, RequestBuilder entryToAddBuilder, Priority entryStoreFlushing) {
        this.queue = queue;
        this.entryToAddBuilder = entryToAddBuilder;
        this.entryStoreFlushing = entryStoreFlushing;
    }

    @Override
    public void run() {
        if (this.queue.core.environment.threading().isBackgroundEnabled()) {
            // Attributes are attached first, so the queued entry carries them.
            SdkCore.attachAttributes(this.queue.core, this.entryToAddBuilder);
            // The worker thread must exist before processEvent queues work for it.
            AnalyticsQueue.ensureWorkerThread(this.queue);
            AnalyticsQueue.processEvent(this.queue, this.entryToAddBuilder, this.entryStoreFlushing);
            if (!AnalyticsFlags.fallThrough) {
                return;
            }
        }
        // Sends the same builder and priority through the remote syncer, tagged with methodKey.
        this.queue.core.remoteSyncer.invoke(methodKey, this.entryToAddBuilder, this.entryStoreFlushing);
    }
}
