/*
 * Keeps a queue of horizontal-coordinate samples for each target in a process-wide static map,
 * creating each queue on the first request for its target. getHistorySample returns the live
 * concurrent queue itself rather than a snapshot, so every caller reads and adds to the same
 * shared history. No shown code removes a target's entry from the map.
 */
package com.raldevex.atarspacekit.util;

import com.raldevex.atarspacekit.model.orbit.HorizontalCoordinates;
import com.raldevex.atarspacekit.model.satellite.TargetInfo;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class HorizontalCoordinatesSamplingManager {

    /**
     * Keyed by TargetInfo, so lookups rely on that type's equals and hashCode.
     */
    private static final ConcurrentHashMap<TargetInfo, ConcurrentLinkedQueue<HorizontalCoordinates>> horizontalCoordinatesHistory = new ConcurrentHashMap<>();

    private static ConcurrentLinkedQueue<HorizontalCoordinates> getOrCreateHistory(TargetInfo targetInfo) {
        ConcurrentLinkedQueue<HorizontalCoordinates> history = horizontalCoordinatesHistory.get(targetInfo);
        if (history == null) {
            history = new ConcurrentLinkedQueue<>();
            // A queue that another thread stored meanwhile is kept and returned.
            ConcurrentLinkedQueue<HorizontalCoordinates> stored = horizontalCoordinatesHistory.putIfAbsent(targetInfo, history);
            if (stored != null)
                history = stored;
        }
        return history;
    }

    public static Collection<HorizontalCoordinates> getHistorySample(TargetInfo targetInfo) {
        return getOrCreateHistory(targetInfo);
    }
}
