package com.apptimize;

/**
 * Factory that provides an instance of {@link Response} for a given {@code request}.
 */
public interface ResponseFactory {

    /**
     * Provides an instance of {@link Response}.
     * @param request the {@link ResponseHandler2} to create the response for
     * @return instance of {@link Response}
     */
    abstract Response createResponse(ResponseHandler2<org.json.JSONObject> request);

}
