package com.apptimize;

class de extends a3 {

    final sx this$0;

    final String val$name;

    final long val$msgChecksum;

    final long val$myChecksum;

    de(sx outer, String name, long msgChecksum, long myChecksum) {
        this.this$0 = outer;
        this.val$name = name;
        this.val$msgChecksum = msgChecksum;
        this.val$myChecksum = myChecksum;
    }

    @Override
    public void run() {
        oh.a(sx.k, new dc(this));
    }
}
