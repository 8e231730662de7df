/*
 * Increments the log counter that TickCounters.logCounterOf returns for the given TickCounters,
 * wrapping from Integer.MAX_VALUE to zero, and reports the counter's value through
 * ApptimizeLogger.debugRemote under TickCounters.TAG.
 */
package com.apptimize;

class CounterLogTask extends Tally {

    final TickCounters outer;
    CounterLogTask(TickCounters outer) { this.outer = outer; }

    @Override
    public void run() {
        int current = TickCounters.logCounterOf(outer).get();

        // Wrap around to zero after the largest int value
        int next = current == Integer.MAX_VALUE ? 0 : current + 1;

        // This is a single attempt with no retry. If another thread changed the counter after the
        // read above, the compare-and-set fails and this run leaves that thread's value in place.
        TickCounters.logCounterOf(outer).compareAndSet(current, next);
        // The counter is read again here, so the log shows what it holds now. That can differ from
        // next when the compare-and-set failed.
        ApptimizeLogger.debugRemote(TickCounters.TAG, prefix + TickCounters.logCounterOf(outer).get());
    }

    private static final String prefix = decode("");

    // Strings are stored XOR-masked with a rolling five-value key.
    private static String decode(String encoded) {
        // XOR is its own inverse, so running a result through this method again gives back its
        // input. Interning makes equal results share one instance.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            // The key repeats every five characters: positions 0 and 5 use the first case,
            // positions 1 and 6 the second, and so on.
            switch (i % 5) {
                case 0:
                    mask = 18;
                    break;
                case 1:
                    mask = 86;
                    break;
                case 2:
                    mask = 11;
                    break;
                case 3:
                    mask = 98;
                    break;
                default:
                    mask = 72;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
