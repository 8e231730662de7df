/*
 * Bridges this process to the cross-process hub through two Android Messengers: the hub's one for
 * sending, and replyTo, backed by a WorkerHandler on its own HandlerThread, for receiving.
 * Outgoing messages wait in pending until the hub Messenger, replyTo and the hub's registration
 * acknowledgement all exist, then onRegistered flushes them in order. Broadcasts for providers the
 * manager has no handler for yet are parked per provider and replayed on the loop thread after
 * onHandlerRegistered. Fields that are not volatile are guarded by this object's monitor, and IPC
 * calls are made outside it.
 */
package com.apptimize;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The worker of an initialized process: the client of the message hub. It reaches the hub's
 * Messenger directly in the main process and through ApptimizeService elsewhere, registers with it,
 * sends the changes recorded here and replays, on its loop thread, the changes of the other processes.
 */
class ProcessWorker extends Worker {
    static final String TAG = ProcessWorker.class.getSimpleName();

    /**
     * initialize moves NEW to INITIALIZED, start or resume to RUNNING, pause to PAUSED; FINISHED
     * is never stored, getState reports it whenever finished is set.
     */
    static final int STATE_NEW = 0;
    static final int STATE_INITIALIZED = 1;
    static final int STATE_RUNNING = 2;
    static final int STATE_PAUSED = 3;
    static final int STATE_FINISHED = 4;

    // Message codes of the hub protocol
    private static final int MSG_REGISTER = 1;
    private static final int MSG_CALL = 2;
    private static final int MSG_BROADCAST = 3;
    private static final int MSG_SYNC_REQUEST = 4;
    private static final int MSG_SYNC_RELEASE = 5;

    private static final String KEY_ID = "";
    private static final String KEY_ARGS = "";
    private static final String KEY_PROVIDER = "";
    private static final String KEY_METHOD = "";
    private static final String KEY_SENDER = "";
    private static final String KEY_CHECKSUM = "";

    final ApptimizeManager manager;
    final Context context;
    final EventRecorder errorReporter;
    final int pid;
    /**
     * The hub's Messenger: given at construction in the main process, otherwise null until the
     * bound service delivers it, and cleared again on unbind.
     */
    volatile Messenger messenger;
    volatile boolean finished;
    private Messenger replyTo;
    /**
     * True only between the hub's acknowledgement and the next unbind; while false every message
     * except registration is queued.
     */
    private boolean registered;
    private int state = STATE_NEW;
    /**
     * Messages held back by send, in the order they were sent; only onRegistered empties it.
     */
    private final List<Message> pending = new ArrayList<Message>();
    /**
     * Kept as copies because the delivered Message may be recycled by its Looper once handling
     * returns.
     */
    private final Map<String, List<Message>> unhandled = new HashMap<String, List<Message>>();

    ProcessWorker(ApptimizeManager manager, Context context, EventRecorder errorReporter, int pid, Messenger hubMessenger) {
        this.manager = manager;
        this.context = context;
        this.errorReporter = errorReporter;
        this.pid = pid;
        this.messenger = hubMessenger;
    }

    @Override
    void initialize() {
        startLoop();
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        // replyTo is set under the lock because send reads it under the same lock from other
        // threads.
        synchronized (this) {
            this.replyTo = new Messenger(new WorkerHandler(this, thread.getLooper()));
            this.state = STATE_INITIALIZED;
        }
        // With a hub Messenger at hand, registration goes out at once; otherwise binding with
        // BIND_AUTO_CREATE starts ApptimizeService if needed and registration waits for
        // onServiceBound.
        if (this.messenger != null) {
            register();
        } else {
            Intent intent = new Intent(this.context, ApptimizeService.class);
            this.context.bindService(intent, new MessengerServiceConnection(this), Context.BIND_AUTO_CREATE);
        }
    }

    /** The service connection delivered the hub's Messenger. */
    void onServiceBound() {
        register();
    }

    /**
     * Dropping the Messenger and the registration makes every later send queue in pending until
     * the service is bound and acknowledged again.
     */
    void onServiceUnbound() {
        synchronized (this) {
            this.registered = false;
            this.messenger = null;
        }
    }

    /**
     * Registration carries this pid; send lets it through before acknowledgement, but still holds
     * it while no Messenger or replyTo exists.
     */
    private void register() {
        Message message = Message.obtain();
        message.what = MSG_REGISTER;
        message.getData().putInt(KEY_ID, this.pid);
        send(message);
    }

    /** The hub acknowledged the registration: send what waited for it. */
    void onRegistered() {
        List<Message> waiting;
        // pending is copied and cleared under the lock, then sent outside it so IPC never runs
        // under the monitor; if the Messenger is lost meanwhile, send queues the messages again in
        // the same order.
        synchronized (this) {
            this.registered = true;
            waiting = new ArrayList<Message>(this.pending);
            this.pending.clear();
        }
        for (Message message : waiting) {
            send(message);
        }
    }

    private void send(Message message) {
        Messenger target;
        synchronized (this) {
            target = this.messenger;
            // Example: a broadcast sent after binding but before the acknowledgement has a target
            // and a replyTo, yet registered is false, so it is queued.
            if (target == null || this.replyTo == null || (!this.registered && message.what != MSG_REGISTER)) {
                this.pending.add(message);
                return;
            }
            // replyTo is attached so the hub's answers reach this worker's handler.
            message.replyTo = this.replyTo;
        }
        try {
            target.send(message);
        } catch (RemoteException e) {
            ApptimizeLogger.debugForcedWithThrowable(TAG, e.getMessage(), e);
        }
    }

    private Message callMessage(int what, String provider, String method, Supplier<Long> checksum, Object[] args) {
        // The checksum supplier runs now, on the sending thread, and a null supplier sends 0.
        SerializableArgs.normalize(args);
        Bundle data = new Bundle();
        data.putString(KEY_PROVIDER, provider);
        data.putString(KEY_METHOD, method);
        data.putLong(KEY_CHECKSUM, checksum == null ? 0L : checksum.get());
        // The sender pid lets onDataBundle drop the copy of a broadcast that comes back to its own
        // process.
        data.putInt(KEY_SENDER, this.pid);
        data.putSerializable(KEY_ARGS, args);
        Message message = Message.obtain();
        message.what = what;
        message.setData(data);
        return message;
    }

    /** Sends a change made here to every process. */
    @Override
    void recordEvent(String provider, String method, Supplier<Long> checksum, Object[] args) {
        send(callMessage(MSG_BROADCAST, provider, method, checksum, args));
    }

    /** Sends a call to the main process, to run there. */
    @Override
    void recordEventInternal(String provider, String method, Supplier<Long> checksum, Object[] args) {
        send(callMessage(MSG_CALL, provider, method, checksum, args));
    }

    /** A call sent to the main process (code 2): run it on its component. */
    void onCall(Message message) {
        Bundle data = message.getData();
        // The class loader is set before reading so the serialized arguments can be restored as
        // this SDK's classes; a provider without a handler is ignored.
        data.setClassLoader(ProcessWorker.class.getClassLoader());
        Clock clock = this.manager.getHandler(data.getString(KEY_PROVIDER));
        if (clock != null) {
            clock.apply(data.getString(KEY_METHOD), (Object[]) data.getSerializable(KEY_ARGS));
        }
    }

    /** A change broadcast by a process (code 3): replay it and compare the state checksums. */
    void onDataBundle(Message message) {
        Bundle data = message.getData();
        data.setClassLoader(ProcessWorker.class.getClassLoader());
        if (data.getInt(KEY_SENDER) == this.pid) {
            return;
        }
        String provider = data.getString(KEY_PROVIDER);
        Clock clock = this.manager.getHandler(provider);
        // No handler yet: a copy is parked under the provider name, in arrival order, for
        // replayUnhandled.
        if (clock == null) {
            synchronized (this) {
                List<Message> waiting = this.unhandled.get(provider);
                if (waiting == null) {
                    waiting = new ArrayList<Message>();
                    this.unhandled.put(provider, waiting);
                }
                waiting.add(Message.obtain(message));
            }
            return;
        }
        clock.apply(data.getString(KEY_METHOD), (Object[]) data.getSerializable(KEY_ARGS));
        // The sender's value was computed when its message was built, this one after applying the
        // change. Example: sender 42 and local 41 post a ChecksumMismatchTask with 42 and 41 to
        // the loop; equal values post nothing.
        long msgChecksum = data.getLong(KEY_CHECKSUM);
        long myChecksum = clock.checksum();
        if (msgChecksum != myChecksum) {
            post(new ChecksumMismatchTask(this, provider, msgChecksum, myChecksum));
        }
    }

    /** A component registered: replay the changes that arrived before it did. */
    @Override
    void onHandlerRegistered() {
        // Posted rather than run here, so the replay happens on the loop thread.
        post(new ReplayTask(this));
    }

    private void replayUnhandled() {
        List<Message> replay = new ArrayList<Message>();
        synchronized (this) {
            // Iterates over a copy of the entries so they can be removed from the map inside the
            // loop; providers still lacking a handler stay parked.
            for (Map.Entry<String, List<Message>> entry : new ArrayList<Map.Entry<String, List<Message>>>(this.unhandled.entrySet())) {
                if (this.manager.getHandler(entry.getKey()) != null) {
                    replay.addAll(entry.getValue());
                    this.unhandled.remove(entry.getKey());
                }
            }
        }
        // Replayed outside the lock through onDataBundle, which takes the lock again and re-parks
        // a message if its handler is gone.
        for (Message message : replay) {
            onDataBundle(message);
        }
    }

    /** Back in the foreground: ask the hub for the single cross-process sync slot. */
    @Override
    void resume() {
        // The state changes first; the request carries the pid in arg1 and, like every message,
        // waits in pending while unregistered.
        synchronized (this) {
            this.state = STATE_RUNNING;
        }
        Message message = Message.obtain();
        message.what = MSG_SYNC_REQUEST;
        message.arg1 = this.pid;
        send(message);
    }

    /** In the background: give the sync slot back. */
    @Override
    void pause() {
        // Mirrors resume: the release also waits in pending while unregistered.
        synchronized (this) {
            this.state = STATE_PAUSED;
        }
        Message message = Message.obtain();
        message.what = MSG_SYNC_RELEASE;
        message.arg1 = this.pid;
        send(message);
    }

    @Override
    synchronized int getState() {
        // finished overrides the stored state without changing it.
        return this.finished ? STATE_FINISHED : this.state;
    }

    @Override
    synchronized void start() {
        // Only INITIALIZED advances; start on a NEW, RUNNING or PAUSED worker changes nothing.
        if (this.state == STATE_INITIALIZED) {
            this.state = STATE_RUNNING;
        }
    }

    /** Replays, on the loop thread, the changes held for components that were not registered yet. */
    private static final class ReplayTask extends Tally {
        private final ProcessWorker worker;

        ReplayTask(ProcessWorker worker) {
            this.worker = worker;
        }

        @Override
        public void run() {
            this.worker.replayUnhandled();
        }
    }
}
