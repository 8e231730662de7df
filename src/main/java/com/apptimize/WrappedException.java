/*
 * Checked exception with no message or cause, carrying only a reference to a Worker.
 */
package com.apptimize;

class WrappedException extends Exception {
    final Worker outer;

    WrappedException(Worker worker) {
        super();
        this.outer = worker;
    }
}
