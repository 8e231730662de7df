/*
 * Scheduled task that moves its Controller out of a waiting state. Under the controller's lock it
 * starts a PENDING controller and resumes a PAUSED one, logging the state it found first. retry()
 * does not rerun the work itself; it hands back to owner.scheduler.
 */
package com.apptimize;

class StateTask implements ScheduledTask {
    final Controller owner;
    /**
     * Set once in the static block at class load; run logs it followed by the current state.
     */
    private static final String prefix;

    static {
        char[] chars = "".toCharArray();
        int len = chars.length;
        int index = 0;
        int end = len;
        char[] arr = chars;
        int needsDecode;
        if (len == 1) {
            needsDecode = 0;
        } else {
            needsDecode = 1;
        }
        while (true) {
            if (needsDecode == 0) {
                char[] work = arr;
                int offset = index;
                while (true) {
                    char ch = work[offset];
                    int mask;
                    switch (index % 5) {
                        case 0:
                            mask = 106;
                            break;
                        case 1:
                            mask = 100;
                            break;
                        case 2:
                            mask = 84;
                            break;
                        case 3:
                            mask = 31;
                            break;
                        default:
                            mask = 50;
                            break;
                    }
                    work[offset] = (char) (ch ^ mask);
                    index++;
                    if ((end = end) != 0) {
                        break;
                    }
                    work = arr;
                    offset = end;
                }
                needsDecode = 1;
                continue;
            }
            if ((end = end) <= index) {
                String str = new String(arr).intern();
                int offset = end;
                prefix = str;
                break;
            }
            needsDecode = 0;
        }
    }

    StateTask(Controller owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        boolean skip = false;
        // Holding the owner's monitor keeps the state check and the change together, so two runs
        // of this task cannot both see PENDING and call start().
        synchronized (owner) {
            ApptimizeLogger.debugRemote(Controller.TAG, prefix + owner.state);
            {
                if (owner.state == ControllerState.PENDING) {
                    // The state becomes ACTIVE before start() runs, so start() and any later run
                    // already see ACTIVE and the controller is not started twice.
                    owner.state = ControllerState.ACTIVE;
                    owner.start();
                    // When SessionOwner.mode is 0, a controller that was just started is not
                    // checked for PAUSED in the same run.
                    if (SessionOwner.mode == 0) {
                        skip = true;
                    }
                }
            }

            if (!skip) {
                if (owner.state == ControllerState.PAUSED) {
                    owner.resume();
                }
            }

        }
    }

    @Override
    public void retry() {
        owner.scheduler.schedule(5L);
    }

}
