/*
 * A value type for an experiment's id: two instances are equal when their ids are, and toString
 * gives the decimal id.
 */
package com.apptimize;

/**
 * The experiment an analytics event belongs to. Events that carry one are held
 * until the experiments are known, and dropped when theirs is not among them.
 */
public final class ExperimentId {
    private final long id;

    public ExperimentId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ExperimentId && ((ExperimentId) other).id == id;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low ones: id 4294967301 (high 1, low 5) hashes to 1 XOR
        // 5, which is 4.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        return String.valueOf(id);
    }
}
