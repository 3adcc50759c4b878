// Stand-in for the Jalvibex bug-reporting SDK (not served by any registry).
package com.jalvibex.library.data;

public enum NoVideoReason {
    UnsupportedDevice,
    LaunchedFromService,
    UserDisabled;

    /** Without video the SDK keeps still frames. */
    public InternalVideoMode getVideoRecordingType() {
        return InternalVideoMode.V1;
    }

    /** Set at launch, before the user answered the permission request. */
    public boolean isInitial() {
        return this != UserDisabled;
    }
}
