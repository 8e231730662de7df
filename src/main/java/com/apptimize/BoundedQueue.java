/*
 * Keeps the newest items up to capacity; every method locks on the queue.
 */
package com.apptimize;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * A synchronized FIFO of at most capacity items; when it is full the oldest item is dropped.
 */
class BoundedQueue<T> {
    private final int capacity;
    private final ArrayDeque<T> items = new ArrayDeque<T>();

    BoundedQueue(int capacity) {
        this.capacity = capacity;
    }

    synchronized void add(T item) {
        // A capacity of zero or less makes add discard every item.
        if (capacity <= 0) {
            return;
        }
        // Example with capacity 2: adding a, b and then c drops a and leaves b, c.
        while (items.size() >= capacity) {
            items.removeFirst();
        }
        items.addLast(item);
    }

    /** Removes and returns all items, oldest first. */
    synchronized List<T> drain() {
        // Copies and clears under one lock, so each item is returned by exactly one drain.
        List<T> result = new ArrayList<T>(items);
        items.clear();
        return result;
    }
}
