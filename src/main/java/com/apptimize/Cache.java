/*
 * Holds static state shared across the SDK; nothing here belongs to an instance.
 */
package com.apptimize;

/**
 * Global settings of the SDK's caches: the optional monitor called around every task run on
 * the UI thread, and the size bound of the ref-counted LRU map (LruMap).
 */
class Cache {
    /** Observes the tasks run on the UI thread; null when nobody watches. */
    interface Monitor {
        void enter(Tally task);

        void exit();
    }

    /** An entry of an LruMap; it is only evicted while nobody holds a reference to it. */
    static class RefEntry {
        int refCount;
    }

    /**
     * Marked volatile so a monitor set on one thread is seen by the UI thread without locking;
     * read it once into a local before calling enter and exit, since it may become null between
     * reads.
     */
    static volatile Monitor monitor;

    /** The size above which LruMap evicts its eldest unreferenced entry. */
    static int maxEntries = 50;
}
