/*
 * Coordinates messages between processes over Android Messengers. Each client registers by sending
 * its id and a reply Messenger; the hub records it, acknowledges, then either announces that it
 * has finished or replays the stored shared data and data bundles. A single currentSequence value
 * acts as a lock that clients request and release, with 0 meaning free. Outgoing work from the
 * enqueue and subscribe methods is posted as tasks through the executor's runOnMainThread.
 */
package com.apptimize;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class MessageHub extends MessageSink {

    static final String TAG = MessageHub.class.getSimpleName();

    /**
     * Index 0 is the bundle key holding a registering client's id; index 1 is the log message for
     * failed sends.
     */
    private static final String[] strings = { decode(""), decode("") };

    /**
     * Set only when a server hub is constructed, so getSharedMessenger returns null until then and
     * the last server built wins.
     */
    private static Messenger instance = null;

    private SessionManager session;

    final EventRecorder errorReporter;
    final ApptimizeManager executor;
    private final Context context;

    private Messenger localMessenger = null;
    /**
     * Stays 0 until a local Messenger is created, in the constructor for a server or on the first
     * getMessenger otherwise; matchesSession compares against it.
     */
    private long sessionId = 0;

    final boolean isServer;

    final int ownId;
    /**
     * Keyed by client id; filled in onRegister, pruned in pruneDisconnected and walked by
     * broadcastFinish.
     */
    Map<Integer, Messenger> messengers = new ConcurrentHashMap<>();
    private Set<Integer> pendingIds = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());
    private boolean finished = false;
    /**
     * Id of the client holding the sync lock; 0 means no client holds it.
     */
    private int currentSequence = 0;

    Map<String, Bundle> dataBundles = new ConcurrentHashMap<>();
    Map<String, Bundle> sharedData = new ConcurrentHashMap<>();
    private Map<String, Set<Integer>> subscriptionsByName = new ConcurrentHashMap<>();

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 86;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 103;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public MessageHub(ApptimizeManager executor, Context context, EventRecorder errorReporter, int ownId, boolean isServer) {
        this.executor = executor;
        this.context = context;
        this.errorReporter = errorReporter;
        this.ownId = ownId;
        this.isServer = isServer;

        if (isServer) {
            session = SessionManager.getInstance();
            sessionId = session.getId();
            localMessenger = new Messenger(new IncomingHandler(this, session.getHandler()));
            instance = localMessenger;
        }
    }

    public static Messenger getSharedMessenger() {
        return instance;
    }

    @Override
    public Messenger getMessenger() {
        // Non-server hubs build their Messenger lazily here, and a server already has one from the
        // constructor, so it is returned unchanged.
        if (localMessenger == null) {
            session = SessionManager.getInstance();
            sessionId = session.getId();
            localMessenger = new Messenger(new IncomingHandler(this, session.getHandler()));
        }
        return localMessenger;
    }


    private Set<Integer> getSubscribers(String event) {
        // Creates an empty concurrent set on first lookup so callers can add to the returned set;
        // even read-only lookups therefore add an entry for the name.
        if (!subscriptionsByName.containsKey(event)) {
            subscriptionsByName.put(event, Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>()));
        }
        return subscriptionsByName.get(event);
    }

    private void sendAll(Messenger messenger, Map<String, Bundle> dataMap, int targetId) {
        for (Map.Entry<String, Bundle> entry : dataMap.entrySet()) {
            Message msg = Message.obtain();
            // Each bundle goes out as its own what=3 message, in whatever order the map iterates.
            msg.what = 3;
            msg.setData(entry.getValue());
            sendWithRetry(messenger, msg, targetId);
        }
    }

    private void sendWithRetry(Messenger messenger, Message message, int targetId) {
        boolean shouldRetry = true;
        // At most three attempts. Only TransactionTooLargeException sets shouldRetry, so any other
        // failure ends the loop after one try, and three too-large failures end it with nothing
        // delivered.
        for (int i = 0; shouldRetry && i < 3; i++) {
            shouldRetry = false;
            try {
                messenger.send(message);
            } catch (RemoteException e) {
                if (TransactionTooLargeException.class.isAssignableFrom(e.getClass())) {
                    // retry after a short pause
                    shouldRetry = true;
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e1) {
                        // interrupted; retry right away
                    }
                } else {
                    ApptimizeLogger.debugForcedWithThrowable(TAG, strings[1], e);

                    // A failed send to the lock holder frees the lock, so other clients can
                    // acquire it.
                    if (currentSequence == targetId) {
                        currentSequence = 0;
                    }
                }
            }
        }
    }

    /**
     * Static forwarders that give the task classes access to the private methods.
     */
    static void sendWithRetry(MessageHub hub, Messenger messenger, Message message, int targetId) {
        hub.sendWithRetry(messenger, message, targetId);
    }

    static Set<Integer> getSubscribers(MessageHub hub, String event) {
        return hub.getSubscribers(event);
    }

    static boolean isOnlySubscriber(MessageHub hub, int sequenceId, String providerName) {
        return hub.isOnlySubscriber(sequenceId, providerName);
    }

    public void onRegister(Message msg) {
        // The client id comes from the data bundle here, not from arg1 as in onSyncRequest and
        // onRelease.
        int targetId = msg.getData().getInt(strings[0]);
        pendingIds.add(targetId);
        messengers.put(targetId, msg.replyTo);

        Message reply = Message.obtain();
        // what=1 acknowledges registration before any data or finish message is sent.
        reply.what = 1;
        sendWithRetry(msg.replyTo, reply, targetId);

        if (finished) {
            reply = Message.obtain();
            reply.what = 6;
            sendWithRetry(msg.replyTo, reply, targetId);
        } else {
            // A client registering under the hub's own id gets only dataBundles, not sharedData.
            if (targetId != ownId) {
                sendAll(msg.replyTo, sharedData, targetId);
            }
            sendAll(msg.replyTo, dataBundles, targetId);
        }
    }

    @Override
    public void enqueue(Message message) {
        executor.runOnMainThread(new SendMessageTask(this, message));
    }

    @Override
    public void enqueueFlagged(Message message, boolean registered) {
        executor.runOnMainThread(new BroadcastMessageTask(this, registered, message));
    }

    @Override
    public void enqueueEvent(String providerName, String eventName, Object... data) {
        executor.runOnMainThread(new SendProviderActionTask(this, data, providerName, eventName));
    }

    final void onSyncRequest(Message msg) {
        Message reply = Message.obtain();
        int targetId = msg.arg1;

        reply.what = 5;
        // Example: with currentSequence 0, a request with arg1 7 sets it to 7 and gets what=4. A
        // later request with arg1 9 gets what=5 until 7 releases, while a repeat request from 7 is
        // granted again.
        if (currentSequence == targetId || currentSequence == 0) {
            currentSequence = targetId;
            reply.what = 4;
        }
        sendWithRetry(msg.replyTo, reply, targetId);
    }

    final void onRelease(Message msg) {
        // Only the current holder can release; a release from any other id is ignored.
        if (currentSequence == msg.arg1) {
            currentSequence = 0;
        }
    }

    final void broadcastFinish() {
        // finished makes this run once, and it also makes later registrations get the finish
        // message instead of the data replay.
        if (!finished) {
            finished = true;
            Message message = Message.obtain();
            message.what = 6;
            for (Map.Entry<Integer, Messenger> entry : messengers.entrySet()) {
                // Message.obtain(message) gives each client its own copy of the what=6 message.
                sendWithRetry(entry.getValue(), Message.obtain(message), entry.getKey());
            }
        }
    }

    final void pruneDisconnected() {
        // Registered ids are matched against running process ids, so client ids must be process
        // ids; each id not running is dropped from both pendingIds and messengers.
        Set<Integer> runningProcessIds = Storage.getRunningProcessIds(context);
        Iterator<Integer> iter = pendingIds.iterator();
        while (iter.hasNext()) {
            Integer processId = iter.next();
            if (!runningProcessIds.contains(processId)) {
                iter.remove();
                messengers.remove(processId);
            }
        }
    }

    private boolean isOnlySubscriber(int sequenceId, String providerName) {
        // True only when the provider has exactly one subscriber and that subscriber is
        // sequenceId; an unknown provider gets an empty set, which yields false.
        return getSubscribers(providerName).size() == 1 && getSubscribers(providerName).contains(sequenceId);
    }

    @Override
    public void subscribe(String name, Supplier<Long> supplier) {
        executor.runOnMainThread(new SubscribeTask(this, name, supplier));
    }

    @Override
    boolean matchesSession(long sessionId) {
        // Before a Messenger is created the stored id is 0, so only 0 matches.
        return sessionId == this.sessionId;
    }
}
