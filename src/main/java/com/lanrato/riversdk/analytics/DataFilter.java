package com.lanrato.riversdk.analytics;

import java.util.Map;

/**
 * Cleans the data of an event in place before it is split up per target.
 */
public interface DataFilter {

    /**
     * Changes made here reach every target, since the split per target happens afterwards.
     */
    void filter(String eventName, Map<String, Object> data);
}
