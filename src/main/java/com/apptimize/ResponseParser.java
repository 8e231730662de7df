/*
 * Base for parsers that turn a response InputStream into a T. The constructor leaves url,
 * contentType, name and path null for subclasses to set.
 */
package com.apptimize;

import java.io.InputStream;

abstract class ResponseParser<T> {
    public String url;
    public String contentType;
    public String name;
    public String path;
    final HttpConnector outer;

    ResponseParser(HttpConnector outer) {
        this.outer = outer;
        this.url = null;
        this.contentType = null;
        this.name = null;
        this.path = null;
    }

    public abstract T parse(InputStream in);
}
