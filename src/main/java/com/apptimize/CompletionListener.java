/*
 * A callback interface with one method that takes no arguments.
 */
package com.apptimize;

interface CompletionListener {
    void onComplete();
}
