package com.apptimize;

/**
 * Receives the merged metadata of the variants activated by an evaluation.
 */
public interface ResultCollector {
    void collect(ResultContext merged);
}
