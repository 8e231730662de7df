/*
 * A plain Thread subclass that only sets the task and the thread name.
 */
package com.apptimize;

/**
 * A thread with a name, running the given task.
 */
class NamedThread extends Thread {
    NamedThread(Runnable task, String name) {
        super(task, name);
    }
}
