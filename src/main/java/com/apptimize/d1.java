package com.apptimize;

class d1 extends a3 {

    final wp this$1;

    final vd val$entryToAddBuilder;

    final b val$entryStoreFlushing;

    private static final String d;

    // Decode the obfuscated string constant.
    static {
        char[] chars = "".toCharArray();
        int i = 0;
        do {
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
        } while (i < chars.length);
        d = new String(chars).intern();
    }

    d1(wp outer, vd entryToAddBuilder, b entryStoreFlushing) {
        this.this$1 = outer;
        this.val$entryToAddBuilder = entryToAddBuilder;
        this.val$entryStoreFlushing = entryStoreFlushing;
    }

    @Override
    public void run() {
        if (this.this$1.this$0.a.d().d()) {
            uj.access$700(this.this$1.this$0, this.val$entryToAddBuilder);
            wp._access$100(this.this$1);
            wp._access$800(this.this$1, this.val$entryToAddBuilder, this.val$entryStoreFlushing);
            if (!rk.c) {
                return;
            }
        }
        this.this$1.this$0.c.a(d, this.val$entryToAddBuilder, this.val$entryStoreFlushing);
    }
}
