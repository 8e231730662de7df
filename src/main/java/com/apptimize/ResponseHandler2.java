package com.apptimize;

import java.net.HttpURLConnection;

// The four outcomes of an HTTP request.
interface ResponseHandler2<T> {
    // The request succeeded and its body was parsed.
    void onSuccess(T body, HttpURLConnection connection);

    // The server answered with a failure status.
    void onFailure(HttpURLConnection connection);

    // The request could not be made.
    void onError();

    // The request was not needed (nothing changed).
    void onComplete();
}
