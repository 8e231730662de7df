/*
 * Guards work across threads and processes: lock takes an in-process ReentrantLock, then an
 * exclusive lock on a file in the app's files directory, and unlock undoes both. Only a thread's
 * outermost lock and unlock touch the file, so nested calls stay balanced.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A lock on a named file in the app's files directory, held together with an in-process lock.
 */
class NamedInterProcessLock implements InterProcessLock {
    private final ReentrantLock threadLock = new ReentrantLock();
    private final File file;
    private FileOutputStream openFile;
    private FileLock fileLock;

    NamedInterProcessLock(Context context, String name) {
        this.file = new File(context.getFilesDir(), name);
    }

    @Override
    public void lock() throws IOException {
        // The thread lock comes first, so only one thread of this process ever asks for the file
        // lock; the same JVM asking twice for an overlapping lock would throw
        // OverlappingFileLockException.
        this.threadLock.lock();
        if (this.threadLock.getHoldCount() > 1) {
            return;
        }
        try {
            // Append mode creates the file if missing without truncating it; channel.lock blocks
            // until no other process holds it.
            this.openFile = new FileOutputStream(this.file, true);
            FileChannel channel = this.openFile.getChannel();
            this.fileLock = channel.lock();
        } catch (IOException | RuntimeException e) {
            // On failure the file is closed and the hold count dropped back, so the exception
            // leaves no lock held.
            this.closeFile();
            this.threadLock.unlock();
            throw e;
        }
    }

    @Override
    public void unlock() throws IOException {
        try {
            // Only the outermost unlock releases the file; the outer finally releases the thread
            // lock even when releasing or closing throws.
            if (this.threadLock.getHoldCount() == 1) {
                try {
                    if (this.fileLock != null) {
                        this.fileLock.release();
                    }
                } finally {
                    this.closeFile();
                }
            }
        } finally {
            this.threadLock.unlock();
        }
    }

    private void closeFile() throws IOException {
        // Fields are cleared before close, so a failing close leaves no stale stream or lock
        // behind.
        this.fileLock = null;
        FileOutputStream openFile = this.openFile;
        this.openFile = null;
        if (openFile != null) {
            openFile.close();
        }
    }
}
