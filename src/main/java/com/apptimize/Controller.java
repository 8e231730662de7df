/*
 * Base for components whose start and resume are driven by a StateTask, run through a OneShotTask
 * on the shared scheduler.
 */
package com.apptimize;

/**
 * A lifecycle-driven component: its StateTask starts it once (PENDING to ACTIVE) and resumes it when paused.
 */
abstract class Controller {
    static final String TAG = Controller.class.getSimpleName();

    /** Read, written and locked by StateTask. */
    ControllerState state = ControllerState.PENDING;

    /**
     * Created at construction with this controller, so the task always acts on its owner.
     */
    final OneShotTask scheduler = new OneShotTask(ExecutorHolder.scheduler, new StateTask(this));

    abstract void start();

    abstract void resume();
}
