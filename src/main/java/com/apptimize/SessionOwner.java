/*
 * Runs a preview session over a SessionClient connection: it starts and stops the client according
 * to a set of flags, routes incoming JSON messages by their type field, and builds and sends
 * outgoing JSON payloads. Only startIfReady starts the client and only flush stops it; resume,
 * pause, setEnabledState, setOptedOut and setTracking each change one flag and then call one of
 * the two. Payloads passed to dispatch wait in a bounded queue until a stop message marks the
 * session stopped; after that, queued and new payloads go straight to sendCommand. Settings come
 * from a ConfigState, which handleMessage reloads or replaces and whose contents feed the event
 * and key payloads.
 */
package com.apptimize;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the ResultListener for the session; its callbacks at the end either return a provider
 * bound to this object or do nothing.
 */
public class SessionOwner implements ResultListener {

	static final String TAG = SessionOwner.class.getSimpleName();

	static int mode;

	/** The config state that a preview session reads, replaces and watches. */
	interface ConfigState {
		void reload();

		void apply(ExperimentConfig config);

		PropertyLookup getState();

		Map<String, Object> getAppliedState();

		Map<String, Object> getAttributes();

		Map<String, Boolean> getTargets();

		Map<String, Set<String>> getOverrides();

		Map<String, ?> getEntries();

		void addListener(SettingsListener listener);
	}

	/**
	 * Message texts and JSON keys are read from this table by index; it is filled once, when the
	 * class loads.
	 */
	private static final String[] STRINGS;

	static {
		String[] encoded = {
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", ""
		};
		// The result array has the same length as the input, so each index refers to the same
		// entry before and after decoding.
		String[] decoded = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			decoded[index] = decode(encoded[index]);
		}
		STRINGS = decoded;
	}

	// Each character is XORed with a rolling five-value key.
	private static String decode(String value) {
		char[] chars = value.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 89;
					break;
				case 1:
					key = 59;
					break;
				case 2:
					key = 36;
					break;
				case 3:
					key = 107;
					break;
				default:
					key = 100;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		// Interning makes equal decoded texts share one instance.
		return new String(chars).intern();
	}

	final String apiKey;
	final String environment;
    final String label;
	private final String sessionName;
	final SessionClient client;
	private final ConfigState settings;
	private final UploadTask uploadTask;
	private final RemoteSyncer remoteSyncer;
	/**
	 * Set when the object is built; resolveTime compares later times against it.
	 */
	final AtomicReference<Date> startTime = new AtomicReference<Date>(new Date());
	final Clock clock;
	HookContext dispatcher;
    /**
     * Holds payloads from dispatch until the session is stopped; 10 is the bound passed to
     * BoundedQueue.
     */
    private final BoundedQueue<JSONObject> queue = new BoundedQueue<JSONObject>(10);
    /**
     * Read and written only through the synchronized accessors, because dispatch checks it without
     * holding any other lock.
     */
    private boolean stopped = false;
    JsonEventListener listener;
    /**
     * Starts as true, and startIfReady goes on only while this is false.
     */
    private boolean enabled = true;
	private boolean paused = false;
	private boolean optedOut;
	private boolean tracking;
	private boolean verbose;
	/**
	 * Makes the startup logging in startIfReady happen at most once for each instance.
	 */
	private boolean initialized = false;
	/**
	 * The dispatcher field is assigned before createSync and createClock run, because both build
	 * on its scheduler.
	 */
	public SessionOwner(String apiKey, String environment, String label, String sessionName, HandshakeFactory factory, ConfigState settings, HookContext dispatcher, boolean optedOut, boolean tracking, boolean verbose) {
		this.apiKey = apiKey;
		this.environment = environment;
        this.label = label;
		this.sessionName = sessionName;
		// The client reports back through a SessionCallback that wraps this object.
		this.client = new SessionClient(sessionName, factory, new SessionCallback(this), dispatcher);
		this.settings = settings;
		this.uploadTask = dispatcher.getUploadTask();
		this.dispatcher = dispatcher;
		this.optedOut = optedOut;
		this.tracking = tracking;
		this.verbose = verbose;
		this.remoteSyncer = createSync();
		this.clock = createClock();
		// Registered last, after every field has been assigned, so the listener gets a fully built
		// object.
		settings.addListener(new SettingsListener(this));
	}

	/**
	 * Clearing paused alone does not start the client; the other flags in startIfReady must also
	 * allow it.
	 */
	public synchronized void resume() {
		paused = false;
		startIfReady();
	}

    private synchronized void setStopped(boolean value) { this.stopped = value; }

	private synchronized boolean isStopped() {
		return stopped;
	}

	public void registerResponseFactory(ResponseFactory factory) {
		// run is called directly, so the request runs on the calling thread instead of being
		// scheduled.
		new ServerRequest(new ServerRequester(factory), factory).run();
	}

	public void setListener(JsonEventListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns the later of the reference time and the start time. For example, with a start time
	 * of 1000 ms and a reference of 1500 ms, it sets enabled to true and returns 1500. With a
	 * reference of 1000 ms, after is false, so it returns 1000 and leaves enabled unchanged.
	 */
	public long resolveTime(Date reference) {
		ApptimizeLogger.debugRemote(TAG, STRINGS[62] + startTime.get().getTime() + STRINGS[63] + reference.getTime());
		if (reference.after(startTime.get())) {
			setEnabledState(true);
			return reference.getTime();
		} else {
			return startTime.get().getTime();
		}
	}

	/**
	 * A value of true stops the client through flush, and false tries to start it.
	 */
	synchronized void setEnabledState(boolean value) {
		ApptimizeLogger.debugRemote(TAG, STRINGS[65] + value);
		enabled = value;
		if (enabled)
		{
			flush();
		}
		else {
			startIfReady();
		}
	}

	/**
	 * Repeating the current value does nothing. Opting out stops the client, and opting back in
	 * only tries to start it.
	 */
	public synchronized void setOptedOut(boolean value) {
		if (optedOut == value)
			return;
		optedOut = value;
		if (optedOut)
		{
			flush();
		}
		else {
			startIfReady();
		}
	}

	/**
	 * Repeating the current value does nothing. Turning tracking on tries to start the client, and
	 * turning it off stops it.
	 */
	public synchronized void setTracking(boolean value) {
		if (tracking == value)
			return;
		tracking = value;
		if (tracking)
		{
			startIfReady();
		}
		else {
			flush();
		}
	}

	// Called by DevicePairingManager: a paired device runs the session, an unpaired one stops it.
	public void onPairingState(boolean paired) {
		setTracking(paired);
	}

	/**
	 * Stops the client until resume clears the flag again.
	 */
	public synchronized void pause() {
		paused = true;
		flush();
	}

	/**
	 * Stops only the connection; the outgoing queue and the flags stay as they are.
	 */
	private void flush() {
		client.stop();
	}

	/**
	 * Starts the client only when it is not paused, not opted out, enabled is false and tracking
	 * is true. The synchronized callers already hold this lock, and Java locks are reentrant, so
	 * these calls do not block.
	 */
	private synchronized void startIfReady() {
		if (paused) {
			return;
		}
		if (optedOut) {
			return;
		}
		if (enabled) {
			return;
		}
		if (!tracking) {
			return;
		}
		if (!initialized) {
			ApptimizeLogger.infoForced(TAG, String.format(STRINGS[68], label));
			if (verbose) {
				// sendLog goes through dispatch, so this message is queued until the session is
				// stopped.
				sendLog(STRINGS[66]);
			}
			ApptimizeLogger.debug(TAG, STRINGS[67] + sessionName);
			initialized = true;
		}
		client.start();
	}


    /**
     * Dispatches on the message's type field. Unknown types are logged and reset the client. The
     * method is not synchronized, and some branches return early without sending anything back.
     */
    public void handleMessage(JSONObject jsonObject, HookContext dispatcher) {
     String type = jsonObject.optString(STRINGS[20]);
     if (type == null) {
         ApptimizeLogger.error(TAG, STRINGS[44]);
         client.reset();
         return;
     }
     // Reloads the settings first, so the listener's refresh sees the new state.
     if (type.equals(STRINGS[46])) {
         settings.reload();
         if (listener == null)
             return;
         listener.onRefresh();
         return;
     }
     if (type.equals(STRINGS[22])) {
         logInfo(jsonObject);
         return;
     }
     if (type.equals(STRINGS[42])) {
         unsupported(jsonObject);
         return;
     }
     // One type only reloads the settings, and the next type is ignored.
     if (type.equals(STRINGS[27])) {
         syncSettings();
         return;
     } else if (type.equals(STRINGS[37])) {
         return;
     }
     // A present upload task takes the place of a remote sync for this message.
     if (type.equals(STRINGS[28])) {
         if (uploadTask != null) {
             uploadTask.run();
             return;
         }
         remoteSyncer.sync(STRINGS[25]);
         return;
     }

     // Each listener-bound type logs a warning and stops if no listener has been set.
     if (type.equals(STRINGS[49])) {
         if (listener == null) {
             ApptimizeLogger.warningRemote(TAG, STRINGS[50]);
             return;
         }
         listener.onShow(jsonObject);
     } else if (type.equals(STRINGS[40])) {
         if (listener == null) {
             ApptimizeLogger.warningRemote(TAG, STRINGS[52]);
             return;
         }
         listener.onHide(jsonObject);
     } else if (type.equals(STRINGS[51])) {
         if (listener == null) {
             ApptimizeLogger.warningRemote(TAG, STRINGS[43]);
             return;
         }
         listener.onUpdate(jsonObject);
     } else if (type.equals(STRINGS[48])) {
         if (listener == null) {
             ApptimizeLogger.warningRemote(TAG, STRINGS[24]);
             return;
         }
         listener.onQuery(jsonObject);
     } else if (type.equals(STRINGS[31])) {
         if (listener == null) {
             ApptimizeLogger.warningRemote(TAG, STRINGS[26]);
             return;
         }
         listener.onSelect(jsonObject);
         // After a selection the listener also refreshes, and it does so in that order.
         listener.onRefresh();
     } else if (type.equals(STRINGS[41])) {
         // The stopped flag is set before the queue is drained, so a concurrent dispatch either
         // sends its payload directly or drains it again itself.
         setStopped(true);
         SdkState.stop();
         drainQueue();
         return;
     } else if (type.equals(STRINGS[30])) {
         if (listener == null) {
             ApptimizeLogger.warningRemote(TAG, STRINGS[23]);
             return;
         }
         listener.onReset(jsonObject);
     } else if (type.equals(STRINGS[19])) {
         // Parses the config under its key, applies it, and then reports its groups with a
         // Context2 built from the settings as they stand after the apply. If parsing fails, or a
         // rule fails, the error is logged and nothing further happens.
         try {
             ExperimentConfig conf = ExperimentConfig.fromJson(jsonObject.getJSONObject(STRINGS[33]), dispatcher);
             settings.apply(conf);
             sendEvents(conf.getGroups(), new Context2(settings.getState(), settings.getAppliedState(), settings.getAttributes(), settings.getTargets(), settings.getOverrides(), ResultContext.current(), -1));
         } catch (RuleException e) {
             ApptimizeLogger.warningRemoteWithThrowable(TAG, STRINGS[34], e);
             return;
         } catch (JSONException e) {
             ApptimizeLogger.warningRemoteWithThrowable(TAG, STRINGS[21], e);
             return;
         }

     } else if (type.equals(STRINGS[36])) {
         sendKeys();
     } else if (type.equals(STRINGS[38])) {
         // org.json's optInt gives 0 for a missing code, so such messages take the reset path
         // below.
         int code = jsonObject.optInt(STRINGS[32]);

         // Code 8 pauses the session instead of resetting it. The client's address is added to the
         // log only when it differs from the default.
         if (code == 8) {
                pause();
                String addressInfo = "";
                if (!Identity.getDefaultAddress().equals(client.getAddress()))
                    addressInfo = STRINGS[35] + client.getAddress();
                ApptimizeLogger.errorForcedRemote(TAG, STRINGS[29] + addressInfo + STRINGS[47]);
                return;
            }

			ApptimizeLogger.warningForcedRemote(TAG, STRINGS[45] + jsonObject);

            client.reset();
        } else {
            ApptimizeLogger.warningForcedRemote(TAG, STRINGS[39] + jsonObject);
            client.reset();
        }
    }

    /**
     * Runs the upload task if one exists; otherwise it does nothing.
     */
    public void shutdown() {
        if (uploadTask != null) {
            uploadTask.run();
        }
    }

    public boolean isReady() {
        return client.isConnected();
    }

    /**
     * Wraps the payload under a fixed type key and sends it at once, whether or not the session is
     * stopped. A JSON error is only logged.
     */
    public void sendCommand(JSONObject jsonObject) {
        JSONObject message = new JSONObject();
        try {
            message.put(STRINGS[76], STRINGS[77]);
            message.put(STRINGS[78], jsonObject);
            client.send(message);
        } catch (JSONException e) {
            ApptimizeLogger.errorWithThrowable(TAG, STRINGS[75], e);
        }

    }

    /**
     * Before the stop message arrives, payloads are queued; after it, they are sent directly.
     */
    public void dispatch(JSONObject jsonObject) {
        if (isStopped()) {
            sendCommand(jsonObject);
        }
        else {
            queue.add(jsonObject);
            // the stop message may have drained the queue since the check: send what it left
            if (isStopped()) {
                drainQueue();
            }
        }
    }

    /**
     * Sends the queued payloads in the order that drain returns them.
     */
    private void drainQueue() {
        for (JSONObject object : queue.drain()) {
            sendCommand(object);
        }
    }

    /**
     * A message without its text key logs an error instead of the text.
     */
    public void logInfo(JSONObject jsonObject) {
        try {
            String text = jsonObject.getString(STRINGS[0]);
            ApptimizeLogger.infoForcedRemote(TAG, STRINGS[2] + text);
        } catch (JSONException e) {
            ApptimizeLogger.errorWithThrowable(TAG, STRINGS[1], e);
        }
    }

	/**
	 * The exception propagates out of handleMessage to whoever delivered the message.
	 */
	private void unsupported(JSONObject jsonObject) { throw new UnsupportedOperationException(STRINGS[64]); }

	private void syncSettings() {
		settings.reload();
	}

	/**
	 * Copies the applied map into a new JSONObject and sends the result through sendCommand, so
	 * this event is never queued.
	 */
	public void sendEvent(String type, ReferenceHolder<?> settingEntry, Map<String, Object> applied) {
        try {
            JSONObject payload = new JSONObject();
            payload.put(STRINGS[72], STRINGS[74]);
            payload.put(STRINGS[70], type);
            payload.put(STRINGS[69], settingEntry.getKey());
            payload.put(STRINGS[73], new JSONObject(applied));
            sendCommand(payload);
        } catch (JSONException e) {
            ApptimizeLogger.error(TAG, STRINGS[71]);
        }
    }

    public void sendLog(String message) {
        try {
            JSONObject payload = new JSONObject();
            payload.put(STRINGS[9], STRINGS[10]);
            payload.put(STRINGS[8], message);
            dispatch(payload);
        } catch (JSONException e) {
            ApptimizeLogger.error(TAG, STRINGS[7]);
        }
    }

	/**
	 * The remote log line is written only after the payload has been built and dispatched without
	 * a JSON error.
	 */
	public void sendTimestamp(long time) {
		try {
			JSONObject body = new JSONObject();
			body.put(STRINGS[56], STRINGS[55]);
			body.put(STRINGS[57], time);
			dispatch(body);
            RemoteLogger.logMessage(STRINGS[53]);
		} catch (JSONException e) {
			ApptimizeLogger.error(TAG, STRINGS[54]);
		}
	}

    /**
     * Hooks with a null id are skipped. For example, hooks with ids 4, null and 9 produce two
     * entries.
     */
    public void sendEvents(List<Hook> items, Context2 context) {
        try {
            JSONObject payload = new JSONObject();
            payload.put(STRINGS[61], STRINGS[58]);
            JSONArray events = new JSONArray();
            for (Hook item : items) {
                Long id = item.getId();
                if (id != null)
                    events.put(new EventEntry(this, id, item, context));
            }
            payload.put(STRINGS[60], events);
            sendCommand(payload);
        } catch (JSONException e) {
            ApptimizeLogger.error(TAG, STRINGS[59]);
        }
    }

    /**
     * Sends the setting keys in the map's iteration order. It calls client.send directly, so the
     * payload gets no sendCommand wrapper.
     */
    public void sendKeys() {
        try {
            JSONObject payload = new JSONObject();
            payload.put(STRINGS[3], STRINGS[6]);
            JSONArray keys = new JSONArray();
            for (String key : settings.getEntries().keySet())
                keys.put(key);
            payload.put(STRINGS[5], keys);
            client.send(payload);
        } catch (JSONException e) {
            ApptimizeLogger.error(TAG, STRINGS[4]);
        }
    }
	/**
	 * Flattens every registered variable from all registry groups into one array, and sends it
	 * directly like sendKeys.
	 */
	public void sendVariables() {
		try {
			JSONObject payload = new JSONObject();
			payload.put(STRINGS[18], STRINGS[17]);
			JSONArray variables = new JSONArray();
			for (Map.Entry<String, List<ApptimizeVar>> entry : VariableRegistry.getAll().entrySet()) {
				for (ApptimizeVar variable : entry.getValue()) {
					String typeString = ApptimizeVarHelper.getType(variable);
					Object defaultValue = ApptimizeVarHelper.getDefaultValue(variable);
					variables.put(new VariableJsonBuilder(this, variable, typeString, defaultValue));
				}
			}
			payload.put(STRINGS[15], variables);
			client.send(payload);
		} catch (JSONException e) {
			ApptimizeLogger.error(TAG, STRINGS[16]);
		}
	}

    /**
     * Looks up by reflection a declared method of this class that takes a Date, and registers it
     * under a key on the dispatcher's scheduler. If the lookup fails, the warning is logged and
     * the clock stays null.
     */
    private Clock createClock() {
        Clock result = null;
        try {
            result = new SenderBuilder(this).register(STRINGS[14], SessionOwner.class.getDeclaredMethod("", Date.class)).build(dispatcher.getScheduler());
        } catch (NoSuchMethodException e) {
              ApptimizeLogger.warningWithThrowable(TAG, STRINGS[13], e);
        }
       return result;
    }

    /**
     * Does the same lookup for a declared method with no parameters; if it fails, the syncer stays
     * null.
     */
    private RemoteSyncer createSync() {
        RemoteSyncer result = null;
        try {
            result = new RemoteSyncBuilder(this).register(STRINGS[11], SessionOwner.class.getDeclaredMethod("")).build(dispatcher.getScheduler());
        } catch (NoSuchMethodException e) {
            ApptimizeLogger.warningWithThrowable(TAG, STRINGS[12], e);
        }
        return result;
    }

	@Override
	public Supplier<Long> createSyncTask() {
		return new ZeroProvider(this);
	}

	/**
	 * This ResultListener callback and the two after it do nothing for a session.
	 */
	@Override
	public void load() {
	}

	@Override
	public void requestUpdate() {
	}

	@Override
	public void onPersisted() {
	}
}
