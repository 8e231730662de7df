package com.apptimize;

class EntryFlushTask extends Tally {

    final AnalyticsQueue this$1;

    final RequestBuilder val$entryToAddBuilder;

    final Priority val$entryStoreFlushing;

    private static final String d;

    // Decode the obfuscated string constant.
    static {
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
        d = new String(chars).intern();
    }

    EntryFlushTask(AnalyticsQueue outer, RequestBuilder entryToAddBuilder, Priority entryStoreFlushing) {
        this.this$1 = outer;
        this.val$entryToAddBuilder = entryToAddBuilder;
        this.val$entryStoreFlushing = entryStoreFlushing;
    }

    @Override
    public void run() {
        if (this.this$1.this$0.environment.threading().isBackgroundEnabled()) {
            SdkCore.attachAttributes(this.this$1.this$0, this.val$entryToAddBuilder);
            AnalyticsQueue.ensureWorkerThread(this.this$1);
            AnalyticsQueue.processEvent(this.this$1, this.val$entryToAddBuilder, this.val$entryStoreFlushing);
            if (!rk.c) {
                return;
            }
        }
        this.this$1.this$0.remoteSyncer.invoke(d, this.val$entryToAddBuilder, this.val$entryStoreFlushing);
    }
}
