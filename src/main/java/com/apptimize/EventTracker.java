/*
 * Records events and user attributes in an EventStore and drives their persistence through a
 * SettingsStore2 and a sender built on the config's scheduler. Every method here that reads or
 * changes the store is synchronized on the tracker, so they share one lock. Each requestUpdate
 * bumps a requested counter and asks the settings store to save soon. Each onPersisted hands the
 * sender a fresh sync task and bumps a completed counter. awaitUpdates blocks until the two
 * counters meet.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class EventTracker implements ResultListener
{
    static final String logTag = EventTracker.class.getSimpleName();

    EventStore store = new EventStore();

    private SettingsStore2 controller;
    private HookContext config;
    private Clock sender;

    /**
     * The two counters only ever grow, so completed lagging behind requested means a save is still
     * pending.
     */
    private AtomicInteger requested = new AtomicInteger(0);
    private AtomicInteger completed = new AtomicInteger(0);

    public EventTracker(Environment2 environment,
                        HookContext config)
    {
        // The settings store gets this tracker as its callback target, so its persistence
        // callbacks arrive at requestUpdate/onPersisted below.
        this.controller = new SettingsStore2(this,environment,config);
        this.config = config;
        // Both listeners are registered before load() runs, so they are already attached when
        // loadAll executes.
        this.controller.register(SettingsStore2.jsonSetting, new SessionListener(this));
        this.controller.register(SettingsStore2.jsonArraySetting, new NetworkListener(this));
        this.sender = new SenderBuilder(this).build(config.getScheduler());
        load();
    }

    @Override
    public synchronized void load()
    {
        this.controller.loadAll();
    }

    @Override
    public void requestUpdate()
    {
        // Must be called on the scheduler's thread; checkThread guards that before any counter
        // moves.
        this.config.getScheduler().checkThread();
        // Counted before saveSoon so a concurrent awaitUpdates already sees this request as
        // outstanding.
        this.requested.incrementAndGet();
        this.controller.saveSoon();

        ApptimizeLogger.debugRemote(logTag, text(0) + this.completed.get());
    }

    @Override
    public synchronized void onPersisted()
    {
        this.config.getScheduler().checkThread();
        // The sender is given a new ElapsedSupplier on every persist, and only then is the save
        // counted as completed.
        this.sender.update(createSyncTask());
        this.completed.incrementAndGet();

        ApptimizeLogger.debugRemote(logTag, text(1) + this.completed.get());
    }

    public void awaitUpdates() {
        // Polls until every requested update has completed
        while(completed.get() < requested.get()) {
            try {
                Thread.sleep(50L);
                continue;
            }
            catch(InterruptedException ex) {
                // keep the interrupt for the caller and stop waiting
                Thread.currentThread().interrupt();
            }
            // Reached only after an interrupt, so the caller can return while completed is still
            // below requested.
            break;
        }
    }

    @Override
    public Supplier<Long> createSyncTask()
    {
        return new ElapsedSupplier(this);
    }

    /**
     * Returns true if the store reports a change on merge or if status is set; when status is true
     * the event type is also added to the store first.
     */
    protected synchronized boolean recordEvent(EventType type, boolean status, Map<String, Object> properties)
    {
        // Copies the caller's map so the store never holds a reference the caller can still
        // mutate.
        Map<String, Object> props = new HashMap<>(properties);
        if (status) {
            storeEvent(type);
        }
        // merge sits left of the OR, so it always runs, even when status is already true.
        return this.store.merge(type, props) || status;
    }

    // A global user attribute (Apptimize.attributeStore).
    synchronized void setAttribute(String key, Object value)
    {
        // Stored as a GLOBAL event with status false, so only the attribute is merged and no event
        // entry is added.
        Map<String, Object> props = new HashMap<>();
        props.put(key, value);
        recordEvent(EventType.GLOBAL, false, props);
    }

    protected synchronized void storeEvent(EventType type)
    {
        this.store.add(type);
    }

    /**
     * These getters only delegate to the store; holding the tracker lock keeps them from
     * interleaving with recordEvent.
     */
    protected synchronized Map<String, Object> getGlobalAttributes()
    {
        return this.store.getAttributes(EventType.GLOBAL);
    }

    protected synchronized Map<String, Object> getAllAttributes()
    {
        return this.store.getAll();
    }

    protected synchronized Map<String, Object> getAttributesFor(AttributeSource src)
    {
        return this.store.getFor(src);
    }

    protected synchronized Map<String, Object> getEventAttributes(EventType type)
    {
        return this.store.getAttributes(type);
    }

    protected synchronized Object getEventAttribute(EventType type, String key)
    {
        return this.store.getAttribute(type, key);
    }

    private static final String[] STRINGS;
    /**
     * Log message text lives in a table filled once by the static block below and read by index.
     */
    private static String text(int index) {
        return STRINGS[index];
    }
    static {
        String[] strings = new String[2];
        strings[0] = decode("");
        strings[1] = decode("");
        STRINGS = strings;
    }

    /**
     * Turns each stored string into text by XORing every char with one of five keys chosen by its
     * position modulo 5, then interns the result.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch(index % 5) {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 125;
                    break;
                case 3:
                    key = 115;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars[index] = (char)(chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }
}
