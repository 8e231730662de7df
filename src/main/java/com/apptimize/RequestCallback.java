/*
 * Routes the four outcomes of an upload request back to its UploadTask. Each callback clears the
 * task's request, records the outcome in the shared AtomicReference, runs the matching task
 * handler, then calls notifyDone. The hash of the upload URLs is passed on only on success.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

class RequestCallback implements ResponseHandler2<JSONObject> {
    final UploadTask task;
    final AtomicReference success;
    final String urlsHash;

    RequestCallback(UploadTask task, AtomicReference success, String urlsHash) {
        this.task = task;
        this.success = success;
        this.urlsHash = urlsHash;
    }

    @Override
    public void onSuccess(JSONObject value, HttpURLConnection conn) {
        task.clearRequest();
        // The outcome is recorded before notifyDone, so a waiter woken by it reads the final
        // result.
        success.set(UploadResult.SUCCESS);
        task.handleResponse(value, conn, urlsHash);
        task.notifyDone();
    }

    @Override
    public void onFailure(HttpURLConnection conn) {
        // Failure uses a separate clear step and a static handler that receives the task
        // explicitly.
        task.clearFailedRequest();
        success.set(UploadResult.FAILURE);
        UploadTask.handleFailure(task, conn);
        task.notifyDone();
    }

    @Override
    public void onError() {
        task.clearRequest();
        success.set(UploadResult.ERROR);
        task.handleError();
        task.notifyDone();
    }

    @Override
    public void onComplete() {
        task.clearRequest();
        success.set(UploadResult.COMPLETE);
        task.handleCompletion();
        task.notifyDone();
        // The only callback with a step after notifyDone, so afterCompletion runs once waiters may
        // already have resumed.
        task.afterCompletion();
    }
}
