package com.apptimize;

import java.util.Timer;

public class TimerFactory {

    /**
     * A Settings object for controlling behavior
     */
    private TimerSettings settings = new TimerSettings();

    /**
     * Set the Settings object controlling behavior
     *
     * @param settings The Settings object controlling behavior
     */
    public synchronized void setSettings(TimerSettings settings) {
        this.settings = settings;
    }

    public Timer newTimer() {
        return new Timer();
    }

    public synchronized long getDelay() {
        return settings.getDelay();
    }

    public synchronized long getPeriod() {
        return settings.getPeriod();
    }

    public ScheduledTimer newTimedTask(Tally task, Long interval) {
        return new ScheduledTimer(ExecutorHolder.scheduler, task, interval, settings);
    }

    public OneShotTask newTask(Tally r ) {
        return new OneShotTask(ExecutorHolder.scheduler, r);
    }
}
