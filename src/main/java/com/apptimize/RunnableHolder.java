/*
 * Pairs a Tally with a volatile done flag readable across threads.
 */
package com.apptimize;

class RunnableHolder {
	RunnableHolder(Tally r) {
		this.runnable = r;
	}

	public Tally runnable;
	public volatile boolean done = false;
}
