package com.lanrato.riversdk.core.model;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * Parameters of one HTTP request, as a string map built from a Bundle or a map (every value is
 * turned into its string form, a null value into ""). No common parameters are added: callers put
 * gameId, timeStamp, sign and the rest themselves. Instances taken with obtain come from a small
 * pool; the network layer calls {@link #recycle()} when the request has finished, so an entity
 * must not be used after it was submitted and its callback has returned.
 */
public class RequestEntity extends HashMap<String, String> {
    private static final long serialVersionUID = 1L;
    private static final String TAG = "RequestEntity";

    private static final int MAX_POOL_SIZE = 5;
    private static final Deque<RequestEntity> pool = new ArrayDeque<>(MAX_POOL_SIZE);
    private static final Object POOL_LOCK = new Object();

    /**
     * True while the entity sits in the pool, so a second recycle cannot add it twice.
     */
    private transient boolean pooled;

    public RequestEntity() {
        super();
    }

    public RequestEntity(Bundle bundle) {
        super();
        putBundle(bundle);
    }

    /**
     * Takes an entity from the pool (or makes one) and fills it from the bundle.
     */
    public static RequestEntity obtain(Bundle bundle) {
        RequestEntity entity = fromPool();
        entity.putBundle(bundle);
        return entity;
    }

    /**
     * Takes an entity from the pool (or makes one) and fills it from the map, each value in its
     * string form.
     */
    public static RequestEntity obtain(Map<String, ?> params) {
        RequestEntity entity = fromPool();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                entity.putValue(entry.getKey(), entry.getValue());
            }
        }
        return entity;
    }

    private static RequestEntity fromPool() {
        synchronized (POOL_LOCK) {
            RequestEntity entity = pool.poll();
            if (entity != null) {
                entity.pooled = false;
                return entity;
            }
        }
        return new RequestEntity();
    }

    /**
     * Clears the entity and returns it to the pool.
     */
    public void recycle() {
        synchronized (POOL_LOCK) {
            if (pooled) {
                return;
            }
            clear();
            if (pool.size() < MAX_POOL_SIZE) {
                pooled = true;
                pool.add(this);
            }
        }
    }

    /**
     * @return the value for the key, or "" when there is none
     */
    public String getValue(String key) {
        String value = get(key);
        return value == null ? "" : value;
    }

    private void putBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        for (String key : bundle.keySet()) {
            putValue(key, bundle.get(key));
        }
    }

    private void putValue(String key, Object value) {
        put(key, value == null ? "" : String.valueOf(value));
    }

    /**
     * The parameters as one JSON object, e.g. {"gameId":"1","timeStamp":"1700000000000"}.
     */
    @Override
    public String toString() {
        return new JSONObject(this).toString();
    }
}
