package com.apptimize;

public interface ResultListener {
    ValueSource<Long> getRequestId();

    void onStart();

    void onSuccess();

    void onError();
}
