/*
 * The outcomes a request can end with; UploadTask.run logs whichever one its callback stored.
 */
package com.apptimize;

/**
 * Outcome of one upload request.
 */
enum UploadResult {
    SUCCESS,
    FAILURE,
    ERROR,
    COMPLETE
}
