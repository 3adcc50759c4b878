// Stand-in for the Jalvibex bug-reporting SDK (not served by any registry).
package com.jalvibex.library.resourcestore;

import java.io.File;

/** Fragment files under root/generation/startMillis. */
public class FragmentStore {
    private final File root;
    private int currentGeneration;

    public FragmentStore(File root) {
        this.root = root;
    }

    public int getCurrentGeneration() {
        return currentGeneration;
    }

    public String createFragment(long startMillis, int generation, boolean hasVideo) {
        File dir = new File(root, String.valueOf(generation));
        dir.mkdirs();
        currentGeneration = generation;
        return new File(dir, startMillis + (hasVideo ? ".mp4" : ".raw")).getPath();
    }

    /** Deletes the generation's fragments started before (or, inclusive, at) the given time. */
    public void removeFragments(int generation, long beforeMillis, boolean inclusive) {
        File[] files = new File(root, String.valueOf(generation)).listFiles();
        if (files == null) return;
        for (File file : files) {
            long start = Long.parseLong(file.getName().substring(0, file.getName().indexOf('.')));
            if (start < beforeMillis || inclusive && start == beforeMillis) file.delete();
        }
    }
}
