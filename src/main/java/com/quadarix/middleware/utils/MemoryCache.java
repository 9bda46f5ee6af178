package com.quadarix.middleware.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Parse results by URL, kept for half an hour.
 */
public class MemoryCache {
    private static final long KEEP_MS = 30 * 60 * 1000L;
    private static MemoryCache sInstance = null;

    private static class Entry {
        final Object mValue;
        final long mTimestamp;

        Entry(Object value, long timestamp) {
            mValue = value;
            mTimestamp = timestamp;
        }
    }

    private final Map<String, Entry> mEntries = new HashMap<String, Entry>();

    public static synchronized MemoryCache getInstance() {
        if (sInstance == null) {
            sInstance = new MemoryCache();
        }
        return sInstance;
    }

    /** The value kept for url, or null when there is none or it is older than half an hour. */
    public synchronized Object getCache(String url, long curTimestamp) {
        Entry entry = mEntries.get(url);
        if (entry == null) {
            return null;
        }
        if (curTimestamp - entry.mTimestamp > KEEP_MS) {
            mEntries.remove(url);
            return null;
        }
        return entry.mValue;
    }

    public synchronized void putCache(String url, Object value, long timestamp) {
        mEntries.put(url, new Entry(value, timestamp));
    }
}
