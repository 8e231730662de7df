package com.apptimize;

import android.os.Message;

class d3 extends a3 {

    final xn this$1;

    final Message val$msg;

    d3(xn outer, Message message) {
        this.this$1 = outer;
        this.val$msg = message;
    }

    @Override
    public void run() {
        boolean fallThrough = gw.n;
        // Each handler runs in turn only while the flag is set.
        switch (this.val$msg.what) {
            case 2:
                this.this$1.this$0.a(this.val$msg);
                if (!fallThrough) {
                    return;
                }
            case 1:
                this.this$1.this$0.d(this.val$msg);
                if (!fallThrough) {
                    return;
                }
            case 3:
                this.this$1.this$0.a(this.val$msg, true);
                if (!fallThrough) {
                    return;
                }
            case 4:
                this.this$1.this$0.b(this.val$msg);
                if (!fallThrough) {
                    return;
                }
            case 5:
                this.this$1.this$0.c(this.val$msg);
                if (!fallThrough) {
                    return;
                }
            case 6:
                this.this$1.this$0.b();
                if (!fallThrough) {
                    return;
                }
            default:
                xn._access$501(this.this$1, this.val$msg);
        }
    }
}
