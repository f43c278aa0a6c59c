package com.lanrato.riversdk.core.monitor.flow;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the current run of each flow, by flow tag. A new run of a flow replaces the one kept
 * before.
 */
public final class FlowTrackManager {

    /**
     * Concurrent map, so tracks can be set, read and removed from any thread. It keeps one entry
     * per flow tag.
     */
    private static final Map<String, FlowTrack<?>> mFlowTracks = new ConcurrentHashMap<>();

    private FlowTrackManager() {
    }

    public static void setFlowTrack(FlowTrack<?> track) {
        // A track without a tag could never be looked up, so it is not kept.
        if (track == null || TextUtils.isEmpty(track.getFlowTag())) {
            return;
        }
        // Replaces any run kept under the same tag.
        mFlowTracks.put(track.getFlowTag(), track);
    }

    /**
     * Null when no run of this flow is kept.
     */
    public static FlowTrack<?> getFlowTrack(String flowTag) {
        if (TextUtils.isEmpty(flowTag)) {
            return null;
        }
        return mFlowTracks.get(flowTag);
    }

    public static void removeFlowTrack(String flowTag) {
        if (TextUtils.isEmpty(flowTag)) {
            return;
        }
        mFlowTracks.remove(flowTag);
    }
}
