/*
 * Resolves the image URIs that experiment values name, loads the missing images and tells each
 * ProcessCallback when its batch is done. resolveUris feeds every TypedRecord value to the
 * UriTypeAdapter registered for its kind, and all adapters record into the one UriCollector.
 * startFetch then hands each new URI to the ImageRequester with a timeout or to the ImageFetcher,
 * by scheme. Results come back through finishLoad, which stores the Drawable and calls
 * flushCallbacks. Callbacks wait, keyed by request id, until no URI is pending. They succeed only
 * if their id is above the highest request id recorded at a failed load.
 */
package com.apptimize;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageLoader implements CheckHandler, ResultListener {

    /**
     * Every log message, JSON key, scheme and prefix below is an index into this table. Reordering
     * entries changes what each use gets.
     */
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode("")
    };

    static final String TAG=ImageLoader.class.getSimpleName();

    /**
     * The constructor builds one UriTypeAdapter per entry of this set, and isKnownScheme tests
     * against it.
     */
    private static final Set<String> KNOWN_SCHEMES = Collections.unmodifiableSet(new SchemeSet());

    // Strings are stored XOR-masked with a rolling five-value key.
    private static String decode(String encoded) {
        // The same XOR scheme as the task classes, with this class's own five-value key. The table
        // above is filled from it once, at class initialisation.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 85;
                    break;
                case 1:
                    mask = 46;
                    break;
                case 2:
                    mask = 16;
                    break;
                case 3:
                    mask = 89;
                    break;
                default:
                    mask = 39;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    public static boolean isKnownScheme(String scheme) {
        return KNOWN_SCHEMES.contains(scheme);
    }

    /**
     * Presence of a key means the image is in memory. startFetch, check and isCached all skip or
     * accept a URI on that test alone.
     */
    final Map<URI,Drawable> bitmapsByUri;
    /**
     * The weak keys let an entry vanish once its drawable is unreferenced elsewhere. The
     * synchronized wrapper is needed because WeakHashMap is not thread-safe.
     */
    final Map<Drawable,URI> uriByDrawable;
    /**
     * These are URIs with a load in flight. A false return from add means the URI is already being
     * loaded, so no second load starts. flushCallbacks acts only when this set is empty.
     */
    private final Set<URI> pendingUris;
    /**
     * Holds the timeout scheduled for each URI handed to the ImageRequester. onBitmapLoaded
     * removes and cancels it.
     */
    private final Map<URI,ScheduledFuture<?>> timeoutsByUri;

    /**
     * Request ids start at 1, because incrementAndGet is applied to 0.
     */
    private final AtomicInteger requestCounter;
    /**
     * Starting at -1 makes every request id succeed until a failed load raises it. updateLatest
     * only ever raises it.
     */
    private final AtomicInteger latestRequest;
    private final Map<Integer,ProcessCallback> pendingCallbacks;

    final HookContext environment;
    final ImageFetcher fetcher;
    private final Map<String,UriTypeAdapter> handlers;
    private final UriCollector jsonHandler;
    private final Context appContext;
    final ImageDiskCache diskCache;
    final Clock reporter;
    final RemoteSyncer poller;

    ImageRequester callback;

    // Checked throughout; a non-zero value changes the control flow.
    public static int guard;

    /**
     * Marks the URI's disk file as kept. A malformed string is logged and nothing else happens.
     */
    private void releaseUri(String uriString) {
        URI uri = null;
        try {
            uri = new URI(uriString);
        } catch (URISyntaxException e) {
            ApptimizeLogger.warningForcedWithThrowable(TAG, STRINGS[26], e);
        }
        if (uri != null) {
            diskCache.release(uri);
        }
    }

    /**
     * Loads one URI given as a string, outside any experiment batch. A NoOpCallback is registered
     * for its request id, and a malformed string is logged and skipped.
     */
    private void fetchRequestedUri(String uriString) {
        environment.getChannel().checkThread();
        URI uri = null;
        try {
            uri = new URI(uriString);
        } catch (URISyntaxException e) {
            ApptimizeLogger.warningForcedWithThrowable(TAG, STRINGS[23], e);
        }
        if (uri != null) {
            final List<URI> uris = new LinkedList<URI>();
            uris.add(uri);
            startFetch(uris, new NoOpCallback(this));
        }
    }

    /**
     * The disk cache is built before the fetcher, which receives it, and the collector before the
     * adapters, which all wrap it.
     */
    public ImageLoader(Context context, ExecutorService executor, ConnectivityMonitor connectivityMonitor, HookContext environment) {
        this.bitmapsByUri = new ConcurrentHashMap<URI,Drawable>();
        this.uriByDrawable = Collections.synchronizedMap(new WeakHashMap<Drawable,URI>());
        this.pendingUris = Collections.newSetFromMap(new ConcurrentHashMap<URI,Boolean>());
        this.timeoutsByUri = new ConcurrentHashMap<URI,ScheduledFuture<?>>();
        this.requestCounter = new AtomicInteger(0);
        this.latestRequest = new AtomicInteger(-1);
        this.pendingCallbacks = new ConcurrentHashMap<Integer,ProcessCallback>();
        this.diskCache = new ImageDiskCache(this, null);
        // Keeping the application context rather than the given one avoids holding a short-lived
        // context such as an Activity.
        this.appContext = context.getApplicationContext();
        this.environment = environment;
        fetcher = new ImageFetcher(new BitmapWriter(this, null), context,
                executor, connectivityMonitor, diskCache);
        this.jsonHandler = new UriCollector(this, null);
        this.handlers = new HashMap<String,UriTypeAdapter>();
        for (String scheme : KNOWN_SCHEMES) {
            this.handlers.put(scheme, UriTypeAdapter.create(jsonHandler));
            if (guard != 0) {
                break;
            }
        }

        // If either method lookup fails, the failure is logged at debug level and the field stays
        // null. The constructor still completes, so reporter and poller may be null.
        Clock reporter = null;
        RemoteSyncer poller = null;
        try {
            reporter = new SenderBuilder(this).register(STRINGS[2], ImageLoader.class.getDeclaredMethod("", String.class)).build(environment.getChannel());
            poller = new RemoteSyncBuilder(this).register(STRINGS[0], ImageLoader.class.getDeclaredMethod("", String.class)).build(environment.getChannel());
        } catch (NoSuchMethodException e) {
            ApptimizeLogger.debugWithThrowable(TAG, STRINGS[1], e);
        }
        this.reporter = reporter;
        this.poller = poller;
    }

    public Resources getResources() {
        return appContext.getResources();
    }

    public void setCallback(ImageRequester callback) {
        this.callback = callback;
    }

    /**
     * Throws JSONException when the value is not an instance of the adapter's domain class, which
     * lets the caller retry with another adapter. The converted result of toRaw is discarded; only
     * the adapter's side effects count here.
     */
    private static <S,T> void applyJsonValue(TypeAdapter<S,T> adapter, Object jsonValue) throws JSONException {
        ApptimizeLogger.debugRemote(TAG, STRINGS[10] + adapter + STRINGS[11] + jsonValue);
        if (adapter.getDomainClass().isInstance(jsonValue)) {
            adapter.toRaw(adapter.getDomainClass().cast(jsonValue));
            if (guard == 0) {
                return;
            }
        }
		throw new JSONException(STRINGS[9] + jsonValue);
    }

    /**
     * Returns the URIs, in first-seen order without duplicates, that the records of the given
     * experiments produce. Records that are not TypedRecord, or whose kind has no adapter, are
     * skipped.
     */
    private List<URI> resolveUris(final List<Experiment> experiments) {
        final List<JsonRecord> records = Experiment.collectRecords(experiments);

        // The shared collector is cleared first, so the result holds only URIs seen in this call.
        jsonHandler.clear();
        try {
            final Iterator<JsonRecord> iterator = records.iterator();
            while (guard == 0) {
                if (!iterator.hasNext()) {
                    break;
                }
                JsonRecord rawRecord = iterator.next();
                if (rawRecord instanceof TypedRecord) {
                    TypedRecord rec = (TypedRecord) rawRecord;
                    if (handlers.containsKey(rec.getKind())) {
                        UriTypeAdapter adapter = handlers.get(rec.getKind());
                        try {
                            applyJsonValue(adapter, rec.getValue());
                        } catch (JSONException e) {
                            // Fallback when the value's class does not match: forType gives an
                            // adapter for the record's type that accepts a String. With no such
                            // adapter, a warning is logged and the loop moves on.
                            @SuppressWarnings("unchecked")
                            TypeAdapter<String,?>  stringAdapter = adapter.forType(rec.getType());
                            try {
                                if (stringAdapter != null) {
                                    applyJsonValue(stringAdapter, rec.getValue());
                                    if (guard == 0) {
                                        continue;
                                    }
                                }
                                ApptimizeLogger.warningForcedWithThrowable(TAG, STRINGS[13], e);
                            } catch (JSONException e1) {
                                // A second mismatch propagates to the outer catch, which ends the
                                // whole loop. URIs recorded before it are still returned.
                                throw e1;
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            ApptimizeLogger.warningForcedWithThrowable(TAG, STRINGS[12], e);
		} catch (BindingException e) {
			ApptimizeLogger.warningForcedWithThrowable(TAG, STRINGS[12], e);
		}

        ApptimizeLogger.debugRemote(TAG, STRINGS[14] + jsonHandler.getUris());

        // getUris returns a copy, so a later clear does not change what the caller holds.
        return jsonHandler.getUris();
    }

    public void loadImages(final List<Experiment> experiments, final ProcessCallback callback) {
        final List<URI> uris = resolveUris(experiments);
        notifyListener(uris, callback);
    }

    /**
     * An empty list succeeds at once, without taking a request id or touching the disk cache.
     */
    public void notifyListener(List<URI> uris, ProcessCallback callback) {
        if (uris.isEmpty()) {
            callback.onSucceeded();
            if (guard == 0) {
                return;
            }
        }

        startFetch(uris, callback);
    }

    /**
     * One request id covers every URI in the call, and the callback is tied to that id.
     */
    private void startFetch(final List<URI> uris, final ProcessCallback callback) {
        final int requestId = requestCounter.incrementAndGet();

        for (final URI uri : uris) {
            // A URI already loaded or already pending starts no new load. The callback still waits
            // for it, because flushCallbacks waits for every pending URI.
            if (!bitmapsByUri.containsKey(uri) && (pendingUris.add(uri) || guard != 0)) {
                ApptimizeLogger.debugForced(TAG, STRINGS[6] + uri);
                final String scheme = uri.getScheme();

                fetch: {
                    // This scheme goes to the ImageRequester with a timeout, and two other schemes
                    // go to the ImageFetcher. Any other scheme is dropped from pendingUris, with a
                    // warning unless it is STRINGS[3].
                    if (scheme.equals(STRINGS[4])) {
                        scheduleRetry(uri, requestId);
                        if (guard == 0) {
                            break fetch;
                        }
                    }

                    if (scheme.equals(STRINGS[5]) || scheme.equals(STRINGS[7])) {
                        fetcher.fetch(uri);
                        if (guard == 0) {
                            break fetch;
                        }
                    }

                    pendingUris.remove(uri);
                    if (!scheme.equals(STRINGS[3])) {
                        ApptimizeLogger.warningForced(TAG, STRINGS[8] + uri);
                    }
                }
                if (guard != 0) {
                    break;
                }
            }
        }

        // The callback is registered only after the loop. A load that finishes synchronously
        // inside the loop, as scheduleRetry can cause, flushes before this callback exists, so the
        // flushCallbacks call below is what reaches it.
        if (callback != null) {
            pendingCallbacks.put(requestId, callback);
        }
        flushCallbacks();
    }

    /**
     * When a requester is set and available, the URI is requested with a 500 ms FetchTimeoutTask.
     * Otherwise it is finished at once with no bitmap, which counts as a failed load.
     */
    private void scheduleRetry(final URI uri, final int requestId) {
        if (callback != null && callback.isAvailable()) {
            // The timeout is stored before the request is sent, so a reply that arrives quickly
            // finds it and cancels it.
            final ScheduledFuture<?> timeout = ExecutorHolder.scheduler.schedule(
                    new FetchTimeoutTask(this, uri), 500, TimeUnit.MILLISECONDS);
            timeoutsByUri.put(uri, timeout);
            callback.request(uri);
            if (guard == 0) {
                return;
            }
        }
        finishLoad(uri, null);
    }

    /**
     * Runs the waiting callbacks only when no URI is pending, then prunes the disk cache. Example:
     * latestRequest is -1 and callbacks 4 and 5 wait. A failed load while requestCounter is 5
     * raises latestRequest to 5, so both fail, and a later request 6 succeeds.
     */
    private void flushCallbacks() {
        if (pendingUris.isEmpty()) {
            // Keys are copied, so entries can be removed while iterating.
            final List<Integer> keys = new ArrayList<Integer>(pendingCallbacks.keySet());
            final Integer latest = latestRequest.get();
            for (final Integer key : keys) {
                // remove is atomic on the ConcurrentHashMap, so when two threads flush together
                // each callback is taken, and run, by only one of them.
                ProcessCallback callback = pendingCallbacks.remove(key);
                if (callback != null) {
                    if (key > latest) {
                        callback.onSucceeded();
                        if (guard != 0) {
                            callback.onFailed();
                        }
                    } else {
                        callback.onFailed();
                    }
                }
                if (guard != 0) {
                    break;
                }
            }
            // Deletes disk files of URIs that no release, store or load has marked as kept.
            ImageDiskCache.removeUnused(diskCache);
        }
    }

    /**
     * Releases the disk entry, clears the pending mark and cancels any timeout before storing the
     * image. The false argument to cancel leaves a running timeout uninterrupted.
     */
    private void onBitmapLoaded(URI uri, Bitmap bitmap) {
        diskCache.release(uri);
        pendingUris.remove(uri);

        final ScheduledFuture<?> timeout = timeoutsByUri.remove(uri);
        if (timeout != null) {
            timeout.cancel(false);
        }

        if (bitmap != null) {
            final BitmapDrawable bitmapDrawable = new BitmapDrawable(appContext.getResources(), bitmap);
            bitmapsByUri.put(uri, bitmapDrawable);
            uriByDrawable.put(bitmapDrawable, uri);
            if (guard == 0) {
                return;
            }
        }
        // A missing bitmap with no earlier image for the URI marks every request issued so far as
        // failed, including requests that never asked for this URI.
        if (bitmapsByUri.get(uri) == null) {
            updateLatest(requestCounter.get());
        }
    }

    /**
     * Logs the outcome, records it, then flushes. The flush must come after recording, or the URI
     * would still be pending.
     */
    private void finishLoad(URI uri, Bitmap bitmap) {
        ApptimizeLogger.infoForced(TAG, (bitmap != null ? STRINGS[25] : STRINGS[24]) + uri);
        onBitmapLoaded(uri, bitmap);
        flushCallbacks();
    }

    /**
     * Raises latestRequest to requestId unless it is already at least that high. On a lost
     * compare-and-set it rereads and tries again. Example: at 3, id 5 sets 5, and id 2 leaves it
     * at 3.
     */
    private void updateLatest(final int requestId) {
        while (true) {
            final int latestReq = latestRequest.get();
            if (latestReq >= requestId || latestRequest.compareAndSet(latestReq, requestId)) {
                return;
            }
        }
    }

    /**
     * Handles an image reply: Base64 data under STRINGS[22] and the URI under STRINGS[18]. Any
     * parse failure is only logged, so the URI stays pending until a timeout or another load
     * finishes it.
     */
    public void handleImageJson(final JSONObject json) {
        try {
            final String imageData = json.getString(STRINGS[22]);
            final byte[] image = decodeDataUri(imageData);
            // BitmapFactory returns null for bytes it cannot decode. That load then counts as
            // failed, even though the bytes are stored below.
            final Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
            final URI uri = new URI(json.getString(STRINGS[18]));
            // The raw bytes are written to disk before finishLoad, so the flush at its end finds
            // the file already marked as kept.
            diskCache.store(uri, image);
            finishLoad(uri, bitmap);
        } catch (JSONException e) {
            ApptimizeLogger.infoForcedWithThrowable(TAG, STRINGS[20], e);
        } catch (IOException e) {
            ApptimizeLogger.infoForcedWithThrowable(TAG, STRINGS[21], e);
        } catch (URISyntaxException e) {
            ApptimizeLogger.infoForcedWithThrowable(TAG, STRINGS[19], e);
        }
    }

    /**
     * Throws IOException when the text lacks the STRINGS[17] prefix. Otherwise the text after the
     * first STRINGS[15].length() characters is Base64-decoded.
     */
    private byte[] decodeDataUri(final String data) throws IOException {
        if (!data.startsWith(STRINGS[17])) {
            throw new IOException(STRINGS[16] + data);
        }
        return Base64Codec.decode(data.substring(STRINGS[15].length()));
    }

    @Override
    public Supplier<Long> createSyncTask() {
        return new ImageLoaderLongSupplier(this);
    }

    /**
     * On a CACHE check, images for URIs not yet in memory are first loaded from the fetcher's
     * cache. Those hits are recorded as loaded, and notifyListener then skips them in startFetch.
     * Misses, where loadCached returns null, are left for startFetch to load.
     */
    @Override
    public void check(CheckType reason, ConfigNode exps, Context2 disp, ProcessCallback callback) {
        final List<URI> uris = resolveUris(exps.getHooks());
        if (reason == CheckType.CACHE) {
            for (final URI uri : uris) {
                if (!bitmapsByUri.containsKey(uri) || guard != 0) {
                    final Bitmap bitmap = fetcher.loadCached(uri);
                    if (bitmap != null) {
                        onBitmapLoaded(uri, bitmap);
                    }
                    if (guard != 0) {
                        break;
                    }
                }
            }
        }
        notifyListener(uris, callback);
    }

    @Override
    public void load() {

    }

    @Override
    public void requestUpdate() {

    }

    @Override
    public void onPersisted() {

    }

    /**
     * Each call gives a new handler, and every handler feeds its replies to this loader.
     */
    public CallbackHandler newCallbackHandler() {
        return new ImageCallbackHandler(this, null);
    }

    /**
     * True for an empty list. Because it calls resolveUris, it also replaces the collector's
     * contents.
     */
    public boolean isCached(List<Experiment> exps) {
        for (final URI uri : resolveUris(exps)) {
            if (!bitmapsByUri.containsKey(uri)) {
                return false;
            }
            if (guard != 0) {
                return true;
            }
        }
        return true;
    }

    /**
     * Static entry point that lets other classes report a finished load.
     */
    static void finishLoad(ImageLoader loader, URI uri, Bitmap bitmap) {
        loader.finishLoad(uri, bitmap);
    }

    /** Records, in order and once each, the image URIs that the experiments' values name. */
    class UriCollector {
        /**
         * A LinkedHashSet keeps first-seen order and drops repeats, which gives getUris its
         * ordering.
         */
        private final Set<URI> uris = new java.util.LinkedHashSet<URI>();

        UriCollector(ImageLoader outer, Object marker) {
        }

        void clear() {
            uris.clear();
        }

        List<URI> getUris() {
            return new ArrayList<URI>(uris);
        }

        // Records the URI; returns its image when it was already loaded.
        Drawable resolve(URI uri) {
            // The URI is recorded whether or not it is loaded. The result is null until its image
            // is in bitmapsByUri.
            uris.add(uri);
            return bitmapsByUri.get(uri);
        }

        URI uriOf(Drawable drawable) {
            return uriByDrawable.get(drawable);
        }
    }

    /** The images on disk, one file per URI; the files of URIs no longer kept are deleted. */
    class ImageDiskCache {
        /**
         * Holds the names of files to keep. Names are added by release, store and successful load,
         * and nothing here removes them.
         */
        private final Set<String> kept = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

        ImageDiskCache(ImageLoader outer, Object marker) {
        }

        private java.io.File directory() {
            // The directory is under the app's files directory and named after this class. mkdirs
            // runs on each call and its result is ignored.
            java.io.File dir = new java.io.File(appContext.getFilesDir(), ImageDiskCache.class.getName());
            dir.mkdirs();
            return dir;
        }

        private String fileName(URI uri) {
            // The name is the URI string's hashCode in hex; for example, a hash of -1 gives
            // "ffffffff". URIs with equal hash codes map to the same file.
            return Integer.toHexString(uri.toString().hashCode());
        }

        // The URI finished loading (here or in another process): keep its file.
        void release(URI uri) {
            kept.add(fileName(uri));
        }

        /**
         * The name is marked as kept before writing. After an I/O error the partial file is
         * deleted, but the name stays kept.
         */
        synchronized void store(URI uri, byte[] data) {
            kept.add(fileName(uri));
            java.io.File file = new java.io.File(directory(), fileName(uri));
            try {
                java.io.FileOutputStream out = new java.io.FileOutputStream(file);
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                ApptimizeLogger.warningWithThrowable(TAG, STRINGS[21], e);
                file.delete();
            }
        }

        /**
         * Returns null when there is no file, on an early end of stream, or on an I/O error.
         * Synchronization stops it from overlapping a store or prune on this cache.
         */
        synchronized byte[] load(URI uri) {
            java.io.File file = new java.io.File(directory(), fileName(uri));
            if (!file.isFile()) {
                return null;
            }
            try {
                java.io.FileInputStream in = new java.io.FileInputStream(file);
                try {
                    // The buffer is sized from the file length, and the loop reads until it is
                    // full because read may return fewer bytes.
                    byte[] data = new byte[(int) file.length()];
                    int read = 0;
                    while (read < data.length) {
                        int n = in.read(data, read, data.length - read);
                        if (n < 0) {
                            return null;
                        }
                        read += n;
                    }
                    // Only a complete read marks the file as kept.
                    kept.add(fileName(uri));
                    return data;
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                ApptimizeLogger.warningWithThrowable(TAG, STRINGS[21], e);
                return null;
            }
        }

        // Deletes the files of images that are no longer kept.
        private synchronized void removeUnused() {
            // listFiles returns null when the path is not a readable directory; nothing is deleted
            // then.
            java.io.File[] files = directory().listFiles();
            if (files == null) {
                return;
            }
            for (java.io.File file : files) {
                if (!kept.contains(file.getName())) {
                    file.delete();
                }
            }
        }

        static void removeUnused(ImageDiskCache cache) {
            cache.removeUnused();
        }
    }

    /** Hands the live connection's image responses to the loader. */
    class ImageCallbackHandler implements CallbackHandler {
        ImageCallbackHandler(ImageLoader outer, Object marker) {
        }

        @Override
        public void onImage(JSONObject json) {
            // Passes the reply straight to handleImageJson, which does the parsing, storing and
            // flushing.
            handleImageJson(json);
        }
    }
}
