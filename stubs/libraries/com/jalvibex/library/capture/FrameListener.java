// Stand-in for the Jalvibex bug-reporting SDK (not served by any registry).
package com.jalvibex.library.capture;

import com.jalvibex.library.capture.frame.FrameMetadata;
import com.jalvibex.library.capture.frame.FrameSize;

import java.io.IOException;
import java.nio.ByteBuffer;

interface FrameListener {
    void onFrame(ByteBuffer buffer, FrameSize size, FrameMetadata metadata, long timestamp, boolean forcePrivacy) throws IOException;
}
