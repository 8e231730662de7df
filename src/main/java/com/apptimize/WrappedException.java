package com.apptimize;

class WrappedException extends Exception {
    final Worker outer;

    WrappedException(Worker aThis) {
        super();
        this.outer = aThis;
    }
}
