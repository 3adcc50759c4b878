// Stand-in for the Jalvibex bug-reporting SDK (not served by any registry).
package com.jalvibex.library;

import android.app.Activity;
import android.app.Application;
import android.os.Build;

import com.jalvibex.library.capture.CaptureSource;
import com.jalvibex.library.data.DiskMemoryLevel;
import com.jalvibex.library.data.FrameRate;
import com.jalvibex.library.data.InternalVideoMode;
import com.jalvibex.library.data.NoVideoReason;
import com.jalvibex.library.events.ActivityLifecycleTracker;
import com.jalvibex.library.events.tracking.SkipEventTracker;
import com.jalvibex.library.masking.MaskProvider;
import com.jalvibex.library.resourcestore.FragmentStore;
import com.jalvibex.library.resourcestore.ResourceStateStore;
import com.jalvibex.library.util.DeviceInfoProvider;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

/** The running SDK: created by launch, dropped by stop. */
public class LibraryCore {
    public static final int PIXEL_COPY_API_LEVEL = Build.VERSION_CODES.O;
    private static LibraryCore instance;
    private static int generations;
    private final Application application;
    private final String appToken;
    private final ReentrantLock captureLock = new ReentrantLock();
    private final DeviceInfoProvider deviceInfoProvider = new DeviceInfoProvider();
    private final ResourceStateStore resourceStateStore = new ResourceStateStore();
    private final SkipEventTracker skipEventTracker = new SkipEventTracker();
    private final MaskProvider maskProvider = new MaskProvider();
    private final FragmentStore fragmentStore;
    private final SessionConfig config;
    private NoVideoReason noVideoReason;
    private Activity resumedActivity;
    private boolean active;
    private final ActivityLifecycleTracker tracker = new ActivityLifecycleTracker() {
        @Override
        public void onActivityResumed(Activity activity) {
            resumedActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (resumedActivity == activity) resumedActivity = null;
        }
    };

    private LibraryCore(Application application, String appToken, HashMap<String, Object> options) {
        this.application = application;
        this.appToken = appToken;
        this.fragmentStore = new FragmentStore(new File(application.getCacheDir(), "jalvibex"));
        this.config = new SessionConfig(System.currentTimeMillis(), Orientation.Mixed, ++generations, 60L,
                deviceInfoProvider.getFrameSize(application, CaptureSource.Video), new FrameRate(10));
        if (Boolean.FALSE.equals(options.get("VideoEnabled"))) noVideoReason = NoVideoReason.UserDisabled;
    }

    static synchronized void start(Application application, String appToken, HashMap<String, Object> options) {
        if (instance != null) return;
        instance = new LibraryCore(application, appToken, options);
        application.registerActivityLifecycleCallbacks(instance.tracker);
        instance.active = true;
    }

    static synchronized void stop() {
        if (instance == null) return;
        instance.active = false;
        instance.application.unregisterActivityLifecycleCallbacks(instance.tracker);
        instance = null;
    }

    public static LibraryCore getInstance() {
        return instance;
    }

    public ReentrantLock getCaptureLock() {
        return captureLock;
    }

    public Application getApplication() {
        return application;
    }

    public DeviceInfoProvider getDeviceInfoProvider() {
        return deviceInfoProvider;
    }

    public ResourceStateStore getResourceStateStore() {
        return resourceStateStore;
    }

    public FragmentStore getFragmentStore() {
        return fragmentStore;
    }

    public SessionConfig getConfig() {
        return config;
    }

    public SkipEventTracker getSkipEventTracker() {
        return skipEventTracker;
    }

    public MaskProvider getMaskProvider() {
        return maskProvider;
    }

    /** The activity in front, or null. */
    public Activity getResumedActivity() {
        return resumedActivity;
    }

    public NoVideoReason getNoVideoReason() {
        return noVideoReason;
    }

    public void setNoVideoReason(NoVideoReason noVideoReason) {
        this.noVideoReason = noVideoReason;
    }

    /** Screen recording through MediaProjection (V2) unless video is off. */
    public InternalVideoMode getVideoMode() {
        return noVideoReason == null ? InternalVideoMode.V2 : noVideoReason.getVideoRecordingType();
    }

    public DiskMemoryLevel getDiskMemoryLevel() {
        return DiskMemoryLevel.Normal;
    }

    public boolean isActive() {
        return active;
    }

    /** Nothing listens to the recording state in this stand-in. */
    public void onRecordingStateChanged() {
    }

    /** Fragments stay in the FragmentStore; there is no upload in this stand-in. */
    public void onFragmentFinished(boolean last) {
    }
}
