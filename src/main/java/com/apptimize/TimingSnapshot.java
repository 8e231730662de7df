/*
 * Immutable, serializable record of one timed interval with its start, end and duration, which
 * toJson writes out as three numeric entries.
 */
package com.apptimize;

import lombok.SneakyThrows;
import java.io.Serializable;

import org.json.JSONObject;

public class TimingSnapshot implements Serializable {
    private final long startTime;
    private final long endTime;
    private final long duration;

    /**
     * Stores duration as given; nothing checks it against endTime minus startTime.
     */
    TimingSnapshot(final long startTime, final long endTime, final long duration) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = duration;
    }

    /**
     * SneakyThrows lets the checked JSONException from put escape without a throws clause.
     */
    @SneakyThrows
    JSONObject toJson() {
        final JSONObject retVal = new JSONObject();
        retVal.put("", startTime);
        retVal.put("", endTime);
        retVal.put("", duration);
        return retVal;
    }

    long getStartTime() {
        return startTime;
    }

    long getEndTime() {
        return endTime;
    }

    long getDuration() {
        return duration;
    }
}
