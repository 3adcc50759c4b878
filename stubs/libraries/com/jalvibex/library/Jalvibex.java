// Stand-in for the Jalvibex bug-reporting SDK (not served by any registry).
package com.jalvibex.library;

import android.app.Application;

import java.util.HashMap;

public class Jalvibex {
    public static void launch(Application application, String appToken, HashMap<String, Object> options) {
        LibraryCore.start(application, appToken, options);
    }

    public static void stop() {
        LibraryCore.stop();
    }
}
