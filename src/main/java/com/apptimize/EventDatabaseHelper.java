/*
 * SQLite storage for analytics events, the latest config record and string key/value pairs, kept
 * in one database file per Environment. SQL text, table, column and log strings all come from a
 * position-indexed table built once when the class loads. getInstance caches one DatabaseManager
 * per environment. getStore picks a store by whether the database is known to exist: on first need
 * it submits an InitTask to the executor and hands out InitializingStore objects until
 * openWritable or openReadable sets schemaCreated, after which ReadyStore is returned. The query
 * methods each take an already-open SQLiteDatabase from the caller.
 */
package com.apptimize;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDatabaseHelper extends SQLiteOpenHelper implements StoreProvider {

    /**
     * SQLiteOpenHelper compares this with the version stored in an existing file and calls
     * onUpgrade when the stored one is lower.
     */
    private static final int DATABASE_VERSION = 6;
    private final String databaseName;

    /**
     * Runs the InitTask submitted by initializeAsync.
     */
    private final ThreadPoolExecutor executor;

    /**
     * One DatabaseManager per environment, read and filled only inside the synchronized
     * getInstance.
     */
    private static Map<Environment, Environment2> instances = new HashMap<>();

    /**
     * Used by databaseExists to find the database file on disk.
     */
    private Context context;

    // string table, decoded once when the class is loaded
    private static final String[] STRINGS;

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                ""
        };
        // Each slot keeps its index, so the numeric indices used through the class select fixed
        // entries of this array.
        STRINGS = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            STRINGS[i] = decode(encoded[i]);
        }
    }

    /**
     * Each character is XORed with a key picked by its position modulo 5, so the five keys repeat
     * every five characters; for example index 7 gives 7 % 5 = 2 and uses 14. The result is
     * interned.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 23;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 83;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Synchronized so that two callers for the same environment cannot each create a manager;
     * every later call returns the cached one.
     */
    public static synchronized Environment2 getInstance(Context context, Environment environment, ThreadPoolExecutor executor) {
        if (!instances.containsKey(environment)) {
            DatabaseManager manager = new DatabaseManager(context, environment, executor);
            instances.put(environment, manager);
        }
        return instances.get(environment);
    }

    public EventDatabaseHelper(Context context, Environment env, final ThreadPoolExecutor executor) {
        // The file name depends only on the environment, so ALTERNATE and every other value map to
        // two distinct databases.
        super(context, getDatabaseName(env), null, DATABASE_VERSION);
        this.databaseName = getDatabaseName(env);
        this.context = context;
        this.executor = executor;
    }

    private static String getDatabaseName(Environment env) {
        if (env == Environment.ALTERNATE) {
            return STRINGS[26];
        }
        return STRINGS[25];
    }

    @Override
    public void recreate() {
        // Runs two table statements and then onCreate on the writable connection, logging a
        // warning with the database name first.
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        ApptimizeLogger.warning(logTag, STRINGS[39] + this.databaseName);
        sqLiteDatabase.execSQL(STRINGS[38]);
        sqLiteDatabase.execSQL(STRINGS[40]);
        // initialize base schema
        this.onCreate(sqLiteDatabase);
    }

    // initialize base schema
    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(STRINGS[33]);
        database.execSQL(STRINGS[34]);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // All five statements run for every upgrade whatever the old version. One more runs only
        // when coming from below version 5; for example 4 to 6 runs six statements and 5 to 6 runs
        // five, with onCreate rebuilding the schema afterwards.
        sqLiteDatabase.execSQL(STRINGS[18]);
        sqLiteDatabase.execSQL(STRINGS[21]);
        sqLiteDatabase.execSQL(STRINGS[19]);
        sqLiteDatabase.execSQL(STRINGS[22]);
        sqLiteDatabase.execSQL(STRINGS[20]);

        if (oldVersion < 5) {
            sqLiteDatabase.execSQL(STRINGS[17]);
        }

        this.onCreate(sqLiteDatabase);

    }

    /**
     * Stores the timestamp and the event's JSON text as one row. A null event throws, a
     * JSONException from toJson reaches the caller, and a failed insert (row id -1) is only
     * logged.
     */
    void insertEvent(SQLiteDatabase db, BaseEvent baseEvent) throws JSONException {
        if (baseEvent == null) {
            throw new NullPointerException();
        }
        final ContentValues values = new ContentValues();
        values.put(STRINGS[3], Long.valueOf(baseEvent.timestamp));
        values.put(STRINGS[2], baseEvent.toJson().toString());
        long rowId = db.insert(STRINGS[0], null, values);
        if (rowId == -1) {
            ApptimizeLogger.errorForced(logTag, STRINGS[1]);
        }
    }

    /**
     * Null and empty lists are logged and skipped. A JSON failure on one event is logged and the
     * loop moves on, but a null element throws out of the loop from insertEvent.
     */
    void insertEvents(SQLiteDatabase db, List<BaseEvent> eventsList) {
        // a non-zero flag ends the loop after one pass
        int flag = Apptimize.flowMode;
        if (eventsList == null) {
            ApptimizeLogger.warning(logTag, STRINGS[8]);
            return;
        }
        if (eventsList.isEmpty()) {
            ApptimizeLogger.warning(logTag, STRINGS[9]);
            return;
        }
        for (BaseEvent event : eventsList) {
            try {
                insertEvent(db, event);
            } catch (JSONException e) {
                ApptimizeLogger.debugForcedWithThrowable(logTag, STRINGS[7], e);
            }
            if (flag != 0) {
                break;
            }
        }
    }

    @SuppressWarnings("SameParameterValue")
    final List<JSONObject> loadEvents(SQLiteDatabase db) {
        // a non-zero flag ends the loop after one pass
        int flag = Apptimize.flowMode;
        List<JSONObject> events = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(STRINGS[4], new String[0]);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                try {
                    JSONObject jsonObject = new JSONObject(cursor.getString(0));
                    events.add(jsonObject);
                } catch (JSONException e) {
                    ApptimizeLogger.debugForcedWithThrowable(logTag, STRINGS[5], e);
                }
                cursor.moveToNext();
                if (flag != 0) {
                    break;
                }
            }
        } catch (Exception exception) {
            ApptimizeLogger.debugForcedWithThrowable(logTag, STRINGS[6], exception);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return events;
    }

    /**
     * Reads an integer from the first column of the first row; returns 0 when there is no row or
     * the query fails.
     */
    final int getEventCount(SQLiteDatabase db) {
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = db.rawQuery(STRINGS[23], new String[0]);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                count = cursor.getInt(0);
            }
        } catch (Exception exception) {
            ApptimizeLogger.debugForcedWithThrowable(logTag, STRINGS[24], exception);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Only the first row is used: column 1 is the config JSON and column 0 a timestamp that should
     * equal the one inside it. A mismatch is logged but the config is still returned; null comes
     * back when there are no rows or on any error.
     */
    JSONObject getLatestConfig(SQLiteDatabase db) {
        JSONObject lastAnswer = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(STRINGS[11], new String[0]);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                JSONObject config = new JSONObject(cursor.getString(1));
                if (BaseEvent.getTimestampFromJson(config) != cursor.getLong(0)) {
                    ApptimizeLogger.errorForced(logTag, STRINGS[10]);
                }
                lastAnswer = config;
            }
        } catch (JSONException e) {
            ApptimizeLogger.debugForcedWithThrowable(logTag, STRINGS[13], e);
        } catch (Exception e) {
            ApptimizeLogger.debugForcedWithThrowable(logTag, STRINGS[12], e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return lastAnswer;
    }


    @SuppressWarnings("SameParameterValue")
    void deleteEvents(SQLiteDatabase db, List<JSONObject> eventsList) {
        // a non-zero flag ends the loop after one pass
        int flag = Apptimize.flowMode;
        // Timestamps are joined with a separator, for example 100, 200 and 300 become 100,
        // separator, 200, separator, 300, and appended to a prefix to form the delete condition.
        StringBuilder whereInThis = new StringBuilder();
        for (int i = 0; i != eventsList.size(); i++) {
            try {
                JSONObject jsonObject = eventsList.get(i);
                long timeToDelete = BaseEvent.getTimestampFromJson(jsonObject);
                if (i != 0) {
                    whereInThis.append(STRINGS[28]);
                }
                whereInThis.append(timeToDelete);
            } catch (JSONException e) {
                ApptimizeLogger.debugForcedWithThrowable(logTag, STRINGS[32], e);
            }
            // With a non-zero flag only the first event's timestamp enters the condition.
            if (flag != 0) {
                break;
            }
        }
        int deleted = db.delete(STRINGS[30], STRINGS[29] + whereInThis.toString() + "", new String[0]);
        // A count that differs from the list size is logged as info; for example three events with
        // two rows deleted.
        if (deleted != eventsList.size()) {
            ApptimizeLogger.info(logTag, STRINGS[31] + eventsList.size() + STRINGS[27] + deleted);
        }
    }

    /**
     * Both arguments must be non-null or a NullPointerException is thrown; a failed insert is only
     * logged.
     */
    void insertKeyValue(SQLiteDatabase db, String key, String value) {
        if (key == null) {
            throw new NullPointerException();
        }
        if (value == null) {
            throw new NullPointerException();
        }
        final ContentValues values = new ContentValues();
        values.put("", key);
        values.put("", value);
        long rowId = db.insert(STRINGS[35], null, values);
        if (rowId == -1) {
            ApptimizeLogger.errorForced(logTag, STRINGS[36]);
        }
    }

    void deleteByKey(SQLiteDatabase database, String key) {
        if (key == null) {
            throw new NullPointerException();
        }
        // The key is bound as a statement argument rather than joined into the SQL text.
        database.execSQL(STRINGS[14], new Object[]{key});
    }

    @SuppressWarnings("SameParameterValue")
    String getValue(SQLiteDatabase database, String key) {
        String value = null;
        Cursor cursor = null;
        try {
            cursor = database
                    .rawQuery(STRINGS[15], new String[]{key});
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                value = cursor.getString(0);
            }
        } catch (Exception exception) {
            ApptimizeLogger.debugForcedWithThrowable(logTag, STRINGS[16] + key, exception);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }

    /**
     * Once an open has been requested but the schema is not yet created this answers false without
     * touching disk, so getStore keeps returning InitializingStore and does not submit a second
     * InitTask.
     */
    private synchronized boolean databaseExists() {
        if (schemaCreated.get()) {
            return true;
        } else {
            // hit disk to find out if db exists, but only if we haven't yet asked for a connection
            if (openRequested.get()) {
                return false;
            } else {
                return context.getDatabasePath(this.databaseName).exists();
            }
        }
    }

    /**
     * Set once by initializeAsync through compareAndSet and never cleared.
     */
    private AtomicBoolean openRequested = new AtomicBoolean(false);

    /**
     * Set by openWritable or openReadable after onCreate has run on the connection.
     */
    private AtomicBoolean schemaCreated = new AtomicBoolean(false);

    private void initializeAsync() {
        if (schemaCreated.get()) {
            return;
        }
        // compareAndSet lets exactly one caller pass, so at most one InitTask is submitted per
        // helper.
        if (!openRequested.compareAndSet(false, true)) {
            // the database connection was already requested
            return;
        }
        ApptimizeLogger.infoRemote(logTag, STRINGS[37] + this.databaseName);
        executor.submit(new InitTask(this));
    }

    /** Opens the database, creating the tables on first use. */
    final SQLiteDatabase openWritable() {
        SQLiteDatabase database = getWritableDatabase();
        if (!schemaCreated.get()) {
            onCreate(database);
            schemaCreated.set(true);
        }
        return database;
    }

    /**
     * Same first-use schema step as openWritable, on a readable connection.
     */
    final SQLiteDatabase openReadable() {
        SQLiteDatabase database = getReadableDatabase();
        if (!schemaCreated.get()) {
            onCreate(database);
            schemaCreated.set(true);
        }
        return database;
    }

    @Override
    public synchronized ConfigStore getStore() {
        if (!databaseExists()) {
            initializeAsync();
            return new InitializingStore(this);
        } else {
            return new ReadyStore(this);
        }
    }

    @Override
    public ApptimizeEventSink getQueries() {
        return new EventQueriesImpl(this);
    }


    /**
     * The simple class name, passed as the tag to every ApptimizeLogger call here.
     */
    final static String logTag = EventDatabaseHelper.class.getSimpleName();
}
