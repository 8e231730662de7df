/*
 * Each lock call pairs with an unlock, and either one may fail with an IOException.
 */
package com.apptimize;

import java.io.IOException;

/**
 * A lock shared by all processes of the app.
 */
interface InterProcessLock {
    void lock() throws IOException;

    void unlock() throws IOException;
}
