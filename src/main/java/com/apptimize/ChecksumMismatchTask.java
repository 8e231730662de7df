/*
 * Holds a name and two checksums that disagreed; when run, it hands a ChecksumMismatchLogTask to
 * Tasks.run, and that task reads these fields through outer.
 */
package com.apptimize;

class ChecksumMismatchTask extends Tally {

    final ProcessWorker worker;

    final String name;

    final long msgChecksum;

    final long myChecksum;

    ChecksumMismatchTask(ProcessWorker worker, String name, long msgChecksum, long myChecksum) {
        this.worker = worker;
        this.name = name;
        this.msgChecksum = msgChecksum;
        this.myChecksum = myChecksum;
    }

    @Override
    public void run() {
        Tasks.run(ProcessWorker.TAG, new ChecksumMismatchLogTask(this));
    }
}
