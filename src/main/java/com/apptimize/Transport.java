/*
 * Contract for a session-bound transport that opens, closes, sends and receives raw bytes.
 */
package com.apptimize;

public interface Transport {
    SessionState getSession();

    void open();

    void close();

    void send(byte[] bytes);

    void receive(byte[] bytes);
}
