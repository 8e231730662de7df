package com.apptimize;

class ChecksumMismatchTask extends Tally {

    final ProcessWorker this$0;

    final String name;

    final long msgChecksum;

    final long myChecksum;

    ChecksumMismatchTask(ProcessWorker outer, String name, long msgChecksum, long myChecksum) {
        this.this$0 = outer;
        this.name = name;
        this.msgChecksum = msgChecksum;
        this.myChecksum = myChecksum;
    }

    @Override
    public void run() {
        Tasks.run(ProcessWorker.TAG, new ChecksumMismatchLogTask(this));
    }
}
