/*
 * Logs a warning about a checksum mismatch and records the event with the error reporter. It reads
 * the name and both checksums from the ChecksumMismatchTask that created it.
 */
package com.apptimize;

class ChecksumMismatchLogTask extends Tally {

    final ChecksumMismatchTask outer;

    private static final String messageFormat;

    // Decode the obfuscated string constant.
    static {
        // Each character is XORed with one of five keys chosen by its index modulo 5, then the
        // result is interned.
        char[] chars = "".toCharArray();
        int i = 0;
        while (i < chars.length) {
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
        }
        messageFormat = new String(chars).intern();
    }

    ChecksumMismatchLogTask(ChecksumMismatchTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // The current process name is looked up when the task runs and used for both the log line
        // and the recorded fields.
        String processName = Storage.getCurrentProcessName(this.outer.worker.context);
        // messageFormat takes four arguments in this order: name, process name, received checksum,
        // local checksum.
        ApptimizeLogger.warning(ProcessWorker.TAG, String.format(messageFormat, this.outer.name, processName, this.outer.msgChecksum, this.outer.myChecksum));
        this.outer.worker.errorReporter.recordEvent(ErrorCategory.CHECKSUM_MISMATCH, new ChecksumLogFields(this, processName));
    }
}
