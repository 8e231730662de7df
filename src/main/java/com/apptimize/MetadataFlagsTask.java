/*
 * A task that builds the set of metadata state flags and publishes it through an AtomicReference,
 * so a caller on another thread can read it after the task has run.
 */
package com.apptimize;

import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads the metadata state flags on the SDK thread.
 */
class MetadataFlagsTask extends Tally {
    final MetadataFlagsProvider outer;
    final AtomicReference<EnumSet<Apptimize.ApptimizeMetadataStateFlags>> ref;

    MetadataFlagsTask(MetadataFlagsProvider outer, AtomicReference<EnumSet<Apptimize.ApptimizeMetadataStateFlags>> ref) {
        this.outer = outer;
        this.ref = ref;
    }

    @Override
    public void run() {
        EnumSet<Apptimize.ApptimizeMetadataStateFlags> flags = EnumSet.noneOf(Apptimize.ApptimizeMetadataStateFlags.class);
        // The state is read once into a local; AVAILABLE is added only when it is non-null, and
        // otherwise an empty set is still stored, never null.
        ExperimentConfig2 state = Apptimize.core.state;
        if (state != null) {
            flags.add(Apptimize.ApptimizeMetadataStateFlags.AVAILABLE);
        }
        ref.set(flags);
    }
}
