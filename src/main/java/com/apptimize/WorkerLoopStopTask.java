package com.apptimize;

class WorkerLoopStopTask extends Tally {

    final Worker this$0;

    WorkerLoopStopTask(Worker outer) {
        this.this$0 = outer;
    }

    @Override
    public void run() {
        this.this$0.stopLoop();
    }
}
