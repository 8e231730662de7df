package com.apptimize;

/**
 * What a ResponseFactory returns for a registered request handler.
 */
public interface Response {
}
