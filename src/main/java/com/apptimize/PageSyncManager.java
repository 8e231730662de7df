/*
 * Keeps a versioned snapshot of pages and their entries and pushes changes out through a sender
 * that runs sync tasks. A settings store loads and persists state with two registered listeners,
 * and once it reports a save, a sync task is scheduled at once. Calls that add or update values or
 * remove a page change page state, raise the snapshot version, and send a named action with its
 * arguments. Full state replacement happens in the primary process; any other process serializes
 * its state to a map and forwards it through the remote syncer. Mutating methods lock on the
 * instance and do nothing once shutdown has run.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

/**
 * Serves as the settings store's listener, so the store calls back into load, requestUpdate and
 * onPersisted and asks it for sync tasks.
 */
public class PageSyncManager implements ResultListener {

    static final String logTag = PageSyncManager.class.getSimpleName();

    /**
     * Filled once in the static block and read by index, both for log messages and for the action
     * names given to the sender and the remote syncer.
     */
    private static final String[] strings;

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", ""
        };
        strings = new String[encoded.length];
        // Each slot is decoded in place, so strings[i] always comes from encoded[i].
        for (int index = 0; index < encoded.length; index++) {
            strings[index] = decode(encoded[index]);
        }
    }

    // Reverses the XOR applied to the string table entries.
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        // The key cycles through five values by position; for example, position 7 gives 7 % 5 = 2
        // and key 119. Applying the same XOR twice gives back the input.
        for (int pos = 0; pos < chars.length; pos++) {
            int key;
            switch (pos % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 119;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 76;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
        }
        return new String(chars).intern();
    }

    private final SettingsStore2 settingsStore;
    /**
     * Written by shutdown and read at the top of each mutating method, so calls made after
     * shutdown return without changing state.
     */
    private volatile boolean stopped = false;
    PageSnapshot snapshot = new PageSnapshot();
    /**
     * Starts at -1, so the first snapshot applied with version 0 or higher is accepted.
     */
    long version = -1;
    private Clock sender;
    private RemoteSyncer remoteSyncer;
    HookContext sdkContext;

    public PageSyncManager(Environment2 environment2, HookContext sdkContext) {
        this.sdkContext = sdkContext;
        settingsStore = new SettingsStore2(this, environment2, sdkContext);
        settingsStore.register(SettingsStore2.longSetting, new SessionListener2(this));
        settingsStore.register(SettingsStore2.jsonSetting, new ConfigListener(this, sdkContext));

        try {
            // The Method handles are registered with the sender and remote syncer under action
            // names. A NoSuchMethodException is logged, and construction still goes on to load().
            Method invokeSend = PageSyncManager.class.getDeclaredMethod("", long.class);
            Method invokeSetValueNumber = PageSyncManager.class.getDeclaredMethod("", String.class, double.class);
            Method invokeSetValueDelta = PageSyncManager.class.getDeclaredMethod("", String.class, double.class);

            sender = new SenderBuilder(this)
                    .register(strings[10], invokeSend)
                    .register(strings[7], invokeSetValueNumber)
                    .register(strings[9], invokeSetValueDelta)
                    .build(sdkContext.getProcessContext());

            Method invokeRestore = PageSyncManager.class.getDeclaredMethod("", Map.class);
            remoteSyncer = new RemoteSyncBuilder(this)
                .register(strings[8], invokeRestore)
                .build(sdkContext.getProcessContext());
        }
        catch (NoSuchMethodException e) {
            ApptimizeLogger.debugForcedWithThrowable(logTag, strings[11], e);
        }
        // Runs only after both listeners are registered with the store.
        load();
    }

    @Override
    public Supplier<Long> createSyncTask() {
        return new SyncTask(this);
    }

    @Override
    public void load() {
        settingsStore.loadAll();
    }

    @Override
    public void requestUpdate() {
        sdkContext.getProcessContext().checkThread();
        // Asks the store to persist; its onPersisted callback then schedules the sync.
        settingsStore.saveSoon();
    }

    @Override
    public void onPersisted() {
        sdkContext.getProcessContext().checkThread();
        // Runs immediately, unlike applySnapshot, which uses the ordinary schedule.
        sender.scheduleNow(createSyncTask());
    }

    public synchronized void shutdown() {
        stopped = true;
        settingsStore.disable();
    }

    protected synchronized PageSnapshot getSnapshot() {
        return snapshot;
    }

    protected synchronized long getVersion() {
        return version;
    }

    protected synchronized void resend() {
        // Sends the current snapshot through the same version checks that an incoming one goes
        // through.
        applySnapshot(getSnapshot());
    }

    protected synchronized void applySnapshot(PageSnapshot replaceSnapshot) {
        if (stopped) {
            return;
        }

        sdkContext.getProcessContext().checkThread();

        if (replaceSnapshot.getVersion() < 0) {
            throw new IllegalStateException(strings[2]);
        }

        if (replaceSnapshot.getVersion() < version) {
            // A snapshot older than the current version is stale; log an error and ignore it.
            ApptimizeLogger.errorForced(logTag, strings[1]);
            return;
        }

        if (replaceSnapshot.getVersion() == version) {
            // Nothing to do for a snapshot with exactly the current version.
            ApptimizeLogger.warning(logTag, strings[0]);
            return;
        }

        // The version field is recorded before merging, so a later snapshot with the same version
        // is ignored even if this one changed nothing.
        version = replaceSnapshot.getVersion();

        Set<Object> replacementRefs = new HashSet<>();
        // Incoming entries are matched to current ones by descriptor key.
        for (PageEntry remotePageEntry : replaceSnapshot.getEntries()) {
            replacementRefs.add(remotePageEntry.descriptor.getKey());
        }

        boolean isDataChangeMade = false;

        List<PageEntry> nonReplacementEntries = new ArrayList<>();
        // Example: current keys {A, B} and incoming {B, C} keep [A], set the flag, and then give
        // [A, B', C].
        for (PageEntry pageEntry : snapshot.getEntries()) {
            if (replacementRefs.contains(pageEntry.descriptor.getKey())) {
                isDataChangeMade = true;
            } else {
                nonReplacementEntries.add(pageEntry);
            }
        }

        // Incoming entries are merged only when at least one key overlaps a current entry;
        // otherwise the entries stay unchanged.
        if (isDataChangeMade) {
            nonReplacementEntries.addAll(replaceSnapshot.getEntries());
            entries:
            if (snapshot.getVersion() != replaceSnapshot.getVersion()) {
                snapshot = new PageSnapshot(snapshot.getPages(), nonReplacementEntries, snapshot.getVersion() + 1);
            } else {
                if (nonReplacementEntries.equals(snapshot.getEntries())) {
                    // If update doesn't change anything, is it even an update?
                    break entries;
                }

                long bump = snapshot.getVersion();
                // The version is raised only when the merged list has entries; an empty result
                // keeps the old version.
                if (!nonReplacementEntries.isEmpty()) {
                    bump++;
                }
                snapshot = new PageSnapshot(snapshot.getPages(), nonReplacementEntries, bump);
            }
        }
        // Reached whenever the version checks pass, whether or not the snapshot changed.
        sender.schedule(createSyncTask());
    }

    protected synchronized void removePage(long pageId) {
        // Logged before the stopped check, so calls made after shutdown are still recorded.
        RemoteLogger.logWithStack(strings[3], pageId);
        if (stopped) {
            return;
        }

        PageEntry pageEntry = snapshot.getPages().get(pageId);
        RemoteLogger.logData(strings[4], pageEntry);

        // An unknown page id returns before any version bump or send.
        if (pageEntry == null) {
            return;
        }

        pageEntry.remove();

        bumpVersion();
        sender.invoke(strings[5], createSyncTask(), new Object[]{pageId});
    }

    protected synchronized void addValue(String name, double value) {
        if (stopped) {
            return;
        }
        // The value is added to the store of every page in the snapshot.
        for (PageEntry pageEntry : snapshot.getPages().values()) {
            ApptimizeLogger.verboseForced(logTag, strings[19] + pageEntry.descriptor.getName() + strings[18]);
            pageEntry.store.add(name, value);
        }
        bumpVersion();
        sender.invoke(strings[17], createSyncTask(), new Object[]{name, value});
    }

    protected synchronized void updateValue(String name, double value) {
        if (stopped) {
            return;
        }
        for (PageEntry pageEntry : snapshot.getPages().values()) {
            ApptimizeLogger.verboseForced(logTag, strings[15] + pageEntry.descriptor.getName() + strings[14]);
            pageEntry.store.update(name, value);
        }
        bumpVersion();
        sender.invoke(strings[16], createSyncTask(), new Object[]{name, value});
    }

    private synchronized void bumpVersion() {
        // Builds a new snapshot with the same pages and entries; the separate version field used
        // by applySnapshot is left as it is.
        snapshot = new PageSnapshot(snapshot.getPages(), snapshot.getEntries(), snapshot.getVersion() + 1);
    }

    protected synchronized void replaceState(Map<Long, PageEntry> pages, List<PageEntry> entries) {
        // A null argument keeps the current pages or entries.
        if (pages == null) {
            pages = snapshot.getPages();
        }
        if (entries == null) {
            entries = snapshot.getEntries();
        }

        // Outside the primary process, the state is serialized with version -1 and handed to
        // restoreFromJson, which forwards it through the remote syncer.
        if (!sdkContext.getProcessContext().isPrimary()) {
            try {
                restoreFromJson(JsonMapper.toMap(new PageSnapshot(pages, entries, -1).toJson()));
            } catch (JSONException e) {
                ApptimizeLogger.warning(logTag, strings[6]);
                sdkContext.getErrorReporter().recordError(ErrorCategory.JSON, e);
            }
        } else {
            // In the primary process, the version goes up by one and a save is requested.
            snapshot = new PageSnapshot(pages, entries, snapshot.getVersion() + 1);
            if (sdkContext.getProcessContext().isPrimary()) {
                settingsStore.saveSoon();
            }
        }
    }

    private synchronized void restoreFromJson(Map<Object, Object> map) {
        // In the primary process, the map is parsed back into a snapshot and passed to
        // replaceState, which takes its primary branch.
        if (sdkContext.getProcessContext().isPrimary()) {
            try {
                PageSnapshot restored = PageSnapshot.fromJson(JsonMapper.toJson(map), sdkContext);
                replaceState(restored.getPages(), restored.getEntries());
            } catch (JSONException e) {
                ApptimizeLogger.warning(logTag, strings[13]);
                sdkContext.getErrorReporter().recordError(ErrorCategory.JSON, e);
            }
        } else {
            // Other processes forward the raw map instead of parsing it.
            remoteSyncer.invoke(strings[12], map);
        }
    }
}
