package com.apptimize;

import android.os.Message;

class d8 extends a3 {

    final wh this$1;

    final Message val$msg;

    d8(wh outer, Message message) {
        this.this$1 = outer;
        this.val$msg = message;
    }

    @Override
    public void run() {
        boolean fallThrough = gw.n;
        // Each handler runs in turn only while the flag is set.
        switch (this.val$msg.what) {
            case 2:
                this.this$1.this$0.c(this.val$msg);
                if (!fallThrough) {
                    return;
                }
            case 3:
                this.this$1.this$0.b(this.val$msg);
                if (!fallThrough) {
                    return;
                }
            case 1:
                this.this$1.this$0.h();
                if (!fallThrough) {
                    return;
                }
            case 4:
                if (this.this$1.this$0.e == null) {
                    return;
                }
                this.this$1.this$0.e.b();
                if (!fallThrough) {
                    return;
                }
            case 5:
                if (this.this$1.this$0.e == null) {
                    return;
                }
                this.this$1.this$0.e.a();
                if (!fallThrough) {
                    return;
                }
            case 6:
                this.this$1.this$0.q = true;
                Apptimize.disable();
                if (!fallThrough) {
                    return;
                }
            default:
                wh._access$1001(this.this$1, this.val$msg);
        }
    }
}
