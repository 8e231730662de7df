package com.apptimize;

class dc extends a3 {

    final de this$1;

    private static final String d;

    // Decode the obfuscated string constant.
    static {
        char[] chars = "".toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 127;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 70;
                    break;
                default:
                    key = 101;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        d = new String(chars).intern();
    }

    dc(de outer) {
        this.this$1 = outer;
    }

    @Override
    public void run() {
        String processName = uo.c(this.this$1.this$0.j);
        p7.i(sx.k, String.format(d, new Object[]{this.this$1.val$name, processName, Long.valueOf(this.this$1.val$msgChecksum), Long.valueOf(this.this$1.val$myChecksum)}));
        this.this$1.this$0.i.a(j6.j, new jq(this, processName));
    }
}
