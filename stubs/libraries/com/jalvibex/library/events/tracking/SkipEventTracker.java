// Stand-in for the Jalvibex bug-reporting SDK (not served by any registry).
package com.jalvibex.library.events.tracking;

import com.jalvibex.library.data.SkipFrameEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The skip events of each fragment, keyed by fragment path. */
public class SkipEventTracker {
    private final Map<String, List<SkipFrameEvent>> eventsByFragment = new LinkedHashMap<>();
    private String currentFragment;
    private long recordingStoppedAt = -1L;

    public synchronized void addEvent(SkipFrameEvent event) {
        eventsByFragment.computeIfAbsent(currentFragment, f -> new ArrayList<>()).add(event);
    }

    public synchronized void onFragmentStarted(String fragment, long timestamp, boolean firstFragment) {
        if (firstFragment) eventsByFragment.clear();
        currentFragment = fragment;
        recordingStoppedAt = -1L;
    }

    public synchronized void onRecordingStopped(long timestamp) {
        recordingStoppedAt = timestamp;
    }
}
