// Stand-in for the Jalvibex bug-reporting SDK (not served by any registry).
package com.jalvibex.library.encode.mediacodec;

import com.jalvibex.library.SessionConfig;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

/** Writes each frame's raw pixels to the current fragment file and keeps a copy of the last one. */
public class VideoEncoder {
    private FileOutputStream out;
    private String currentFragmentPath;
    private ByteBuffer lastBuffer;
    private boolean hasLastFrame;
    private long lastPtsMicros = -1L;
    private long startMicros;

    public void prepare(SessionConfig config, int rowStride, int bufferCapacity, int pixelStride) throws IOException {
        startMicros = config.getStartTime(TimeUnit.MICROSECONDS);
        lastBuffer = ByteBuffer.allocateDirect(bufferCapacity);
    }

    public void startFragment(String path) throws IOException {
        if (out != null) out.close();
        out = new FileOutputStream(path);
        currentFragmentPath = path;
    }

    public void encode(ByteBuffer frame, long ptsMicros) {
        ((Buffer) frame).rewind();
        frame = frame == lastBuffer ? frame.duplicate() : frame; // the last frame written again
        if (lastBuffer == null || lastBuffer.capacity() < frame.remaining()) lastBuffer = ByteBuffer.allocateDirect(frame.remaining());
        ((Buffer) lastBuffer).clear();
        lastBuffer.put(frame);
        ((Buffer) lastBuffer).flip();
        try {
            out.getChannel().write(lastBuffer.duplicate());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        hasLastFrame = true;
        lastPtsMicros = ptsMicros;
    }

    /** A fragment starts after the last written frame (frames carry wall-clock times; this takes and gives times from the session start). */
    public long alignStartTime(long ptsMicros) {
        return Math.max(ptsMicros, lastPtsMicros - startMicros + 1);
    }

    /** A recording stops no earlier than its last written frame (times from the session start). */
    public long alignStopTime(long ptsMicros) {
        return Math.max(ptsMicros, lastPtsMicros - startMicros);
    }

    public String getCurrentFragmentPath() {
        return currentFragmentPath;
    }

    public ByteBuffer getLastBuffer() {
        return lastBuffer;
    }

    public boolean hasLastFrame() {
        return hasLastFrame;
    }
}
