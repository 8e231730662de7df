/*
 * Self-typed base for event request builders. Each setter stores one field and returns self(), so
 * chains keep the subclass type, and build() turns the builder into the event type E. A second set
 * of package methods gives analytics names to the same fields, so both views share storage. Static
 * accessors read the fields from a raw builder.
 */
package com.apptimize;

import java.io.Serializable;
import java.util.Map;

public abstract class RequestBuilder<T extends RequestBuilder<T, E>, E extends BaseEvent> implements Serializable {
    private static final long serialVersionUID = 0L;
    private final EventContext context;
    private String tag;
    private long startOffset;
    private long endOffset;
    private long pageSize;
    private long pageIndex;
    private Map<String, Object> extras;
    private long maxResults;

    public RequestBuilder(EventContext context) {
        this.context = context;
    }

    /**
     * Subclasses return this; every setter relies on it to return the concrete type.
     */
    protected abstract T self();

    public EventContext getContext() {
        return context;
    }

    public T setTag(String tag) {
        this.tag = tag;
        return self();
    }

    public T setStartOffset(long startOffset) {
        this.startOffset = startOffset;
        return self();
    }

    public T setEndOffset(long endOffset) {
        this.endOffset = endOffset;
        return self();
    }

    public T setPageSize(long pageSize) {
        this.pageSize = pageSize;
        return self();
    }

    public T setPageIndex(long pageIndex) {
        this.pageIndex = pageIndex;
        return self();
    }

    public T setMaxResults(long maxResults) {
        this.maxResults = maxResults;
        return self();
    }

    public T setExtras(Map<String, Object> extras) {
        this.extras = extras;
        return self();
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public abstract E build();

    public long getPageSize() {
        return pageSize;
    }

    public long getPageIndex() {
        return pageIndex;
    }

    /**
     * Returns null in this class; experimentId() calls it, so a subclass override changes both.
     */
    public ExperimentId getCursor() {
        return null;
    }

    // The analytics fields, over the fields above
    EventContext kind() {
        return context;
    }

    Map<String, Object> attributes() {
        return extras;
    }

    ExperimentId experimentId() {
        return getCursor();
    }

    String userId() {
        return tag;
    }

    T setUserId(String userId) {
        return setTag(userId);
    }

    long timestamp() {
        return startOffset;
    }

    /**
     * setTimestamp and setEventTimestamp both write startOffset, so whichever of these or
     * setStartOffset runs last wins.
     */
    T setTimestamp(long timestamp) {
        return setStartOffset(timestamp);
    }

    T setEventTimestamp(long timestamp) {
        return setStartOffset(timestamp);
    }

    long elapsed() {
        return endOffset;
    }

    T setEventElapsed(long elapsed) {
        return setEndOffset(elapsed);
    }

    long sequenceNumber() {
        return pageIndex;
    }

    /**
     * sequenceNumber shares pageIndex, so setting it also changes what getPageIndex returns.
     */
    T setSequenceNumber(long sequenceNumber) {
        return setPageIndex(sequenceNumber);
    }

    long startTime() {
        return maxResults;
    }

    /**
     * startTime shares maxResults: after setMaxResults(50) and then setStartTime(1000), both
     * startTime() and maxResultsOf return 1000.
     */
    T setStartTime(long startTime) {
        return setMaxResults(startTime);
    }

    /**
     * Static readers take a raw builder so package code can read the private fields; unset longs
     * are 0 and unset references are null.
     */
    static EventContext contextOf(RequestBuilder builder) {
        return builder.context;
    }

    static String tagOf(RequestBuilder builder) {
        return builder.tag;
    }

    static long startOffsetOf(RequestBuilder builder) {
        return builder.startOffset;
    }

    static long endOffsetOf(RequestBuilder builder) {
        return builder.endOffset;
    }

    static long pageSizeOf(RequestBuilder builder) {
        return builder.pageSize;
    }

    static long pageIndexOf(RequestBuilder builder) {
        return builder.pageIndex;
    }

    static long maxResultsOf(RequestBuilder builder) {
        return builder.maxResults;
    }

    static Map extrasOf(RequestBuilder builder) {
        return builder.extras;
    }
}
