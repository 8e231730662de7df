package com.apptimize;

class SetUserIdTask extends Tally {

    final AnalyticsQueue this$1;

    final String val$userId;

    private static final String d;

    // Decode the obfuscated string constant.
    static {
        char[] chars = "".toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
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
        d = new String(chars).intern();
    }

    SetUserIdTask(AnalyticsQueue outer, String userId) {
        this.this$1 = outer;
        this.val$userId = userId;
    }

    @Override
    public void run() {
        if (this.this$1.this$0.environment.threading().isBackgroundEnabled()) {
            AnalyticsQueue.ensureWorkerThread(this.this$1);
            AnalyticsQueue.setUserId(this.this$1, this.val$userId);
            if (!rk.c) {
                return;
            }
        }
        this.this$1.this$0.remoteSyncer.invoke(d, this.val$userId);
    }
}
