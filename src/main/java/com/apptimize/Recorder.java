/*
 * Holds one SQLite database handle in a package-visible, non-final field; a null value means the
 * session is already closed.
 */
package com.apptimize;

import android.database.sqlite.SQLiteDatabase;

/**
 * Owns a local database session until its ShutdownTask finishes and closes it.
 */
class Recorder {
    static final String TAG = Recorder.class.getSimpleName();

    /** The open session; set to null by ShutdownTask once closed. */
    SQLiteDatabase session;

    Recorder(SQLiteDatabase session) {
        this.session = session;
    }
}
