package com.apptimize;

import java.io.Serializable;
import java.util.Map;

public abstract class RequestBuilder<T extends RequestBuilder<T, E>, E extends BaseEvent> implements Serializable {
    private static final long serialVersionUID = 0L;
    private final RequestContext context;
    private String tag;
    private long startOffset;
    private long endOffset;
    private long pageSize;
    private long pageIndex;
    private Map<String, Object> extras;
    private long maxResults;

    public RequestBuilder(RequestContext context) {
        this.context = context;
    }

    protected abstract T self();

    public RequestContext getContext() {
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

    public RequestCursor getCursor() {
        return null;
    }

    static RequestContext _access$000(RequestBuilder builder) {
        return builder.context;
    }

    static String _access$100(RequestBuilder builder) {
        return builder.tag;
    }

    static long _access$200(RequestBuilder builder) {
        return builder.startOffset;
    }

    static long _access$300(RequestBuilder builder) {
        return builder.endOffset;
    }

    static long _access$400(RequestBuilder builder) {
        return builder.pageSize;
    }

    static long _access$500(RequestBuilder builder) {
        return builder.pageIndex;
    }

    static long _access$600(RequestBuilder builder) {
        return builder.maxResults;
    }

    static Map _access$700(RequestBuilder builder) {
        return builder.extras;
    }
}
