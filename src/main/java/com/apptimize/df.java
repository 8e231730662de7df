package com.apptimize;

class df extends a3 {

    final au this$0;

    df(au outer) {
        this.this$0 = outer;
    }

    @Override
    public void run() {
        this.this$0.e();
    }
}
