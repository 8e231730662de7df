package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/**
 * Merges the metadata (SDK parameters) of the variants visited during one evaluation.
 */
public class Session {
    private final Map<String, Object> parameters = new HashMap<String, Object>();

    private Session() {
    }

    public static Session create() {
        return new Session();
    }

    public void addParameters(ResultContext metadata) {
        if (metadata != null) {
            parameters.putAll(metadata.getProperties());
        }
    }

    public ResultContext getResults() {
        return new ResultContext(parameters);
    }
}
