/*
 * Records the app's screen as a series of video fragments, masks sensitive regions and keeps the
 * latest frame as a bitmap. A singleton picks one capture source per session: the media projection
 * handler, an image reader engine, a pixel copy engine, a virtual display engine fed through
 * pushFrame, or the capture controller. Frames from the engines reach the shared frameListener,
 * which starts or rotates fragments, asks FrameSkipController whether the screen must be hidden,
 * applies masks and hands frames to VideoEncoder. Most state is guarded by the lock obtained from
 * LibraryCore, the recording flag by stateLock and the stored last-frame buffer by frameLock. The
 * expected order is start (or handleActivityResult after the permission activity), then frames,
 * then stop.
 */
package com.jalvibex.library.capture;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;

import com.jalvibex.library.LibraryCore;
import com.jalvibex.library.Orientation;
import com.jalvibex.library.RequestPermissionsActivity;
import com.jalvibex.library.SessionConfig;
import com.jalvibex.library.capture.frame.FrameBufferInfo;
import com.jalvibex.library.capture.frame.FrameMetadata;
import com.jalvibex.library.capture.frame.FrameSize;
import com.jalvibex.library.capture.strategy.DialogStrategy;
import com.jalvibex.library.capture.strategy.KeyboardStrategy;
import com.jalvibex.library.capture.strategy.OrientationChangeStrategy;
import com.jalvibex.library.capture.strategy.PopupStrategy;
import com.jalvibex.library.capture.strategy.SecureWindowStrategy;
import com.jalvibex.library.capture.strategy.SkipStrategy;
import com.jalvibex.library.capture.strategy.SurfaceViewStrategy;
import com.jalvibex.library.capture.strategy.ToastStrategy;
import com.jalvibex.library.capture.strategy.TransitionStrategy;
import com.jalvibex.library.capture.strategy.WebViewStrategy;
import com.jalvibex.library.data.DiskMemoryLevel;
import com.jalvibex.library.data.FrameRate;
import com.jalvibex.library.data.InternalVideoMode;
import com.jalvibex.library.data.NoVideoReason;
import com.jalvibex.library.data.PersistentCompositeVideoInfo;
import com.jalvibex.library.data.SkipFrameEvent;
import com.jalvibex.library.data.VideoInfoItem;
import com.jalvibex.library.encode.mediacodec.VideoEncoder;
import com.jalvibex.library.encode.mediacodec.VideoUtilities;
import com.jalvibex.library.events.ActivityLifecycleTracker;
import com.jalvibex.library.events.tracking.SkipEventTracker;
import com.jalvibex.library.masking.MaskProvider;
import com.jalvibex.library.masking.MaskRegion;
import com.jalvibex.library.masking.MaskResult;
import com.jalvibex.library.masking.MaskType;
import com.jalvibex.library.resourcestore.FragmentStore;
import com.jalvibex.library.resourcestore.ResourceStateStore;
import com.jalvibex.library.util.CollectionUtils;
import com.jalvibex.library.util.DeviceInfoProvider;
import com.jalvibex.library.util.Logger;
import com.jalvibex.library.util.RectUtils;
import com.jalvibex.library.util.Size;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class ScreenCapture {
    private static final String logTag = "h";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile ScreenCapture instance;

    /**
     * Called after a capture source has been started by start or by handleActivityResult; it is
     * not called when start only launches the permission activity.
     */
    public interface CaptureListener {
        void onCaptureStarted();
    }

    /**
     * Lowercase model names compared against Build.MODEL; on a matching device the frame that
     * opens the very first fragment is not encoded.
     */
    private final static ArrayList<String> excludedModels = new ArrayList<>(Arrays.asList("moto g play"));
    /**
     * Handler on the dedicated background thread; fragment rotation, deferred frame encoding and
     * strategy checks are posted here, and the engines receive it too.
     */
    private final Handler backgroundHandler;
    /**
     * Set by every start path and cleared by stop; the frame listener and the posted runnables
     * drop their work while it is false.
     */
    private boolean running;
    /**
     * True only after the projection permission was granted in handleActivityResult; it changes
     * the outcome of isVideoDisabled and is passed negated to the mask provider.
     */
    private boolean projectionGranted;
    private ImageReaderEngine imageReaderEngine;
    /**
     * Created anew on each captureSingleFrame call.
     */
    private ImageReaderEngine singleFrameEngine;
    /**
     * Read outside the lock by isCapturing and pushFrame, hence volatile.
     */
    private volatile VirtualDisplayEngine virtualDisplayEngine;
    private volatile PixelCopyEngine pixelCopyEngine;
    private CaptureListener listener;
    private final ProjectionHandler projectionHandler;
    private final CaptureController captureController;
    /**
     * Capture lock shared with LibraryCore; it serializes start, stop, frame handling and fragment
     * rotation. Being a ReentrantLock, code that already holds it may take it again.
     */
    private final ReentrantLock lock;
    /**
     * Scratch list reused by applyMasks; it is cleared at the start of each masking pass.
     */
    private final List<Rect> maskRects = new ArrayList<>();
    private final boolean legacyDevice;
    /**
     * Bitmap cached by getLastFrame; start recycles it.
     */
    private Bitmap lastFrame;

    /**
     * Private, so getInstance is the only way in. The projection handler exists only on API 21 and
     * above, so every use of it must sit behind the same check.
     */
    private ScreenCapture() {
        HandlerThread backgroundThread = new HandlerThread("background thread");
        backgroundThread.start();
        this.backgroundHandler = new Handler(backgroundThread.getLooper());

        this.captureController = new CaptureController(this);
        this.lock = LibraryCore.getInstance().getCaptureLock();
        String deviceModel = Build.MODEL;

        // The model is lowercased before matching, so the list entries must be lowercase.
        this.legacyDevice = deviceModel != null && excludedModels.contains(deviceModel.toLowerCase());
        this.projectionHandler = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new ProjectionHandler(this.frameListener) : null;
    }

    /**
     * Null between sessions; the first startNewFragment creates it and stop clears it, so a
     * non-null encoder means a fragment is open.
     */
    private VideoEncoder encoder;
    /**
     * Guarded by stateLock. It is true while placeholder frames are written for hidden content and
     * false once a real frame is encoded.
     */
    private boolean recording;
    /**
     * Guarded by frameLock; written only through setLastFrameBuffer.
     */
    private FrameBufferInfo lastFrameBuffer;

    /**
     * Unlike the other engines this one is never started here; frames reach it only through
     * pushFrame.
     */
    private void startUnityEngine(){
        if (this.virtualDisplayEngine == null) {
            this.virtualDisplayEngine = new VirtualDisplayEngine(this.frameListener, this.backgroundHandler, this);
        }
        this.running = true;
    }

    /**
     * Below PIXEL_COPY_API_LEVEL it only logs a warning: no engine is created and running keeps
     * its previous value.
     */
    @SuppressLint("NewApi")
    private void startPixelCopyEngine() {
        if (Build.VERSION.SDK_INT >= LibraryCore.PIXEL_COPY_API_LEVEL) {
            if (this.pixelCopyEngine == null) {
                this.pixelCopyEngine = new PixelCopyEngine(this.frameListener, this.backgroundHandler, this);
            }
            this.running = true;
            this.pixelCopyEngine.start();
        } else {
            Logger.warn(logTag, "startPixelCopyEngine() method called on the device with Android API "
                    + Build.VERSION.SDK_INT);
        }
    }

    /**
     * The engine is kept across sessions and only created on the first use.
     */
    private void startImageReaderEngine() {
        if (this.imageReaderEngine == null) {
            this.imageReaderEngine = new ImageReaderEngine(this.frameListener, this.backgroundHandler, this);
        }
        this.running = true;
        this.imageReaderEngine.start();
    }

    /**
     * Takes one still frame when no video is recorded and stores it as the last frame. It returns
     * early, leaving any stored frame untouched, when the frame cannot be acquired, disk memory is
     * not Normal, a skip strategy fires or masking hides the whole screen. Skip strategies run
     * with the SingleFrame source, which leaves out the orientation change strategy.
     */
    private void captureSingleFrame() {
        this.singleFrameEngine = new ImageReaderEngine(this.frameListener, this.backgroundHandler, this);
        if (!this.singleFrameEngine.acquireFrame()) {
            return;
        }

        if (this.singleFrameEngine.getMetadata().diskMemoryLevel != DiskMemoryLevel.Normal) {
            return;
        }
        long timestamp = System.currentTimeMillis();
        LibraryCore core = LibraryCore.getInstance();
        int lastOrientation = core.getDeviceInfoProvider().getOrientation(core.getApplication());
        FrameSize size = this.singleFrameEngine.getFrameInfo();
        ByteBuffer buffer = this.singleFrameEngine.getBuffer();

        if (this.frameSkipper.handleFrame(size, buffer, false, timestamp, lastOrientation, false,
                CaptureSource.SingleFrame)) {
            return;
        }
        // The buffer is masked in place, so the stored frame never contains masked pixels.
        MaskType result = this.applyMasks(buffer, size.getRowStride(), size.getPixelStride(), timestamp, lastOrientation, CaptureSource.SingleFrame);   //apply masks to the frame and check whether the whole screen is hidden
        if (result == MaskType.WholeScreen) {
            return;
        }
        // The orientation is read again after masking and stored with the frame; getLastFrame uses
        // it to decide on which axis the decoration lies.
        lastOrientation = LibraryCore.getInstance().getDeviceInfoProvider().getOrientation(LibraryCore.getInstance().getApplication());

        // The single-frame flag stored below makes getLastFrame size the frame with the
        // SingleFrame source.
        setLastFrameBuffer(new FrameBufferInfo(this.singleFrameEngine.getBuffer(),
                size.getRowStride(), size.getPixelStride()));
        ResourceStateStore stateStore = LibraryCore.getInstance().getResourceStateStore();
        stateStore.setHasLastFrame(true);
        stateStore.setLastFrameOrientation(lastOrientation);
        stateStore.setSingleFrame(true);
    }

    /**
     * With projection granted, video counts as disabled unless the recording type of the current
     * NoVideoReason is V2. Without projection, only the UnsupportedDevice reason disables it. The
     * result decides whether the encoder is prepared, whether fragment times are aligned and
     * whether frames are encoded.
     */
    private boolean isVideoDisabled() {
        return this.projectionGranted ? (LibraryCore.getInstance().getNoVideoReason().getVideoRecordingType() != InternalVideoMode.V2)
                : LibraryCore.getInstance().getNoVideoReason() == NoVideoReason.UnsupportedDevice;
    }

    /**
     * Clears the stored buffer and the flag but keeps the cached bitmap; start recycles that one
     * separately.
     */
    private void clearLastFrame() {
        LibraryCore.getInstance().getResourceStateStore().setHasLastFrame(false);
        this.setLastFrameBuffer(null);
    }


    /**
     * False before the virtual display engine exists and after stop drops it.
     */
    public boolean isCapturing() {
        return this.virtualDisplayEngine == null ? false : virtualDisplayEngine.isCapturing();
    }

    public void flushCache() {
        LibraryCore.getInstance().getDeviceInfoProvider().resetCache();
    }


    /**
     * Rebuilds a bitmap from the stored frame buffer, cutting off row padding and decoration, and
     * caches it. A cached bitmap of the same target size is returned as is. It returns null when
     * no buffer is stored or when any step throws.
     */
    public Bitmap getLastFrame() {
        LibraryCore core = LibraryCore.getInstance();
        CaptureSource source;
        if(core.getResourceStateStore().isSingleFrame()) {
            source = CaptureSource.SingleFrame;
        } else {
            source = CaptureSource.Video;
        }
        DeviceInfoProvider provider = core.getDeviceInfoProvider();
        Size screenSize = provider.getFrameSize(core.getApplication(), source);
        try {
            int lastOrientation = core.getResourceStateStore().getLastFrameOrientation();
            int decorate = provider.getDecorationSize(core.getApplication(), source);
            int rowPaddingBytes;
            int paddingWidth;
            int workingWidth;
            int workingHeight;
            Size dimensionsToCreate;
            synchronized(this.frameLock) {
                if (this.lastFrameBuffer == null) {
                    return null;
                }

                // Row padding is the part of each row past the visible pixels. Example: row stride
                // 4352, pixel stride 4 and width 1080 give 4352 - 4320 = 32 padding bytes, so 8
                // padding pixels and a working width of 1088.
                rowPaddingBytes = this.lastFrameBuffer.rowStride - this.lastFrameBuffer.pixelStride * screenSize.getWidth();
                paddingWidth = rowPaddingBytes / this.lastFrameBuffer.pixelStride;
                workingWidth = screenSize.getWidth() + paddingWidth;
                workingHeight = screenSize.getHeight();
                // Computes the size the crop below would produce, so the cache check compares like
                // with like.
                dimensionsToCreate = this.calculateLastFrameSize(screenSize, workingWidth, workingHeight, decorate, lastOrientation, paddingWidth, rowPaddingBytes);
                if (this.lastFrame != null && this.lastFrame.getWidth() == dimensionsToCreate.getWidth() && this.lastFrame.getHeight() == dimensionsToCreate.getHeight()) {
                    return this.lastFrame;
                }
            }

            Bitmap sourceBitmap;
            synchronized(this.frameLock) {
                ((Buffer) this.lastFrameBuffer.buffer).rewind();
                // The buffer is rewound because copyPixelsFromBuffer reads from its current
                // position. Four bytes per pixel maps to ARGB_8888, and any other stride maps to
                // RGB_565.
                sourceBitmap = Bitmap.createBitmap(workingWidth, workingHeight, this.lastFrameBuffer.pixelStride == 4 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
                sourceBitmap.copyPixelsFromBuffer(this.lastFrameBuffer.buffer);
            }

            if (decorate > 0) {
                Bitmap targetBitmap;
                // In landscape the decoration lies above and below the image, so height is
                // trimmed. In other orientations it lies left and right, and the row padding is
                // trimmed along with it.
                if (lastOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    targetBitmap = Bitmap.createBitmap(sourceBitmap, 0, decorate, screenSize.getWidth(), sourceBitmap.getHeight() - decorate * 2);
                } else {
                    targetBitmap = Bitmap.createBitmap(sourceBitmap, decorate, 0, sourceBitmap.getWidth() - decorate * 2 - paddingWidth, sourceBitmap.getHeight());
                }

                // The uncropped source is recycled once the cropped copy exists; only the crop is
                // cached.
                sourceBitmap.recycle();
                this.lastFrame = targetBitmap;
            } else if (rowPaddingBytes > 0) {
                // With no decoration, cropping to the screen size drops the padding columns on the
                // right. Example: 1088 columns become 1080.
                Bitmap targetBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, screenSize.getWidth(), screenSize.getHeight());
                sourceBitmap.recycle();
                this.lastFrame = targetBitmap;
            } else {
                this.lastFrame = sourceBitmap;
            }
        } catch (Exception e) {
            // The log records the screen width and the row stride, or -1 when no buffer is stored.
            FrameBufferInfo bufferInfo = this.lastFrameBuffer;
            Logger.error(logTag, MessageFormat.format("getLastFrame() failed for frame side {0}; mLastFrameBufferInfo.RowStride {1}", screenSize.getWidth(), bufferInfo == null ? -1 : bufferInfo.rowStride), e);
            return null;
        }

        return this.lastFrame;
    }

    /**
     * Read under stateLock because the frame listener and the posted runnables write the flag.
     */
    public boolean isRecording() {
        synchronized(this.stateLock) {
            return this.recording;
        }
    }

    long getFragmentStartTimestamp() {
        return this.fragmentStartTimestamp;
    }

    PersistentCompositeVideoInfo getVideoInfo() {
        return this.videoInfo;
    }

    /**
     * Holds the capture lock throughout. It stops the sources, closes the open fragment with an
     * aligned stop time, ends skip tracking, drops the encoder, takes a still frame when video was
     * off, and then resets all per-session state.
     */
    public void stop() {
        // Cleared first so that a later setRemoveExistingFragments no longer removes fragments by
        // this session's timestamp.
        this.potentialRestartTimestamp = 0L;
        Logger.info(logTag, "ScreenCapture.stop() method called", true);
        lock.lock();
        try{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.projectionHandler.stop();
            }

            if (this.imageReaderEngine != null) {
                this.imageReaderEngine.stop();
            }

            if (this.pixelCopyEngine != null) {
                this.pixelCopyEngine.stop();
            }

            if (this.encoder != null) {
                long startMillis = LibraryCore.getInstance().getConfig().getStartTime(TimeUnit.MILLISECONDS);
                long stopMillis = System.currentTimeMillis();
                // With video enabled, the stop time is aligned by the encoder in microseconds
                // counted from the session start, then the start is added back. With video
                // disabled, it is the wall-clock time converted to microseconds.
                long stopMicros = this.isVideoDisabled() ? stopMillis * 1000L : this.encoder.alignStopTime((stopMillis - startMillis) * 1000L) + startMillis * 1000L;
                // Example: session start 1,000,000 ms and stop 1,005,000 ms with video disabled
                // give 1,005,000,000 µs, so the stop timestamp is 1,005,000 ms. With video
                // enabled, the encoder aligns 5,000,000 µs, and the stop timestamp is that aligned
                // value divided by 1000 plus 1,000,000.
                long stopTimestamp = stopMicros / 1000L;
                // The last fragment's duration runs from its start to the stop time computed
                // above.
                this.updateVideoInfoItem(stopTimestamp - this.fragmentStartTimestamp);
                // A synthetic End event closes any open skip span at the session end before the
                // tracker is told that recording stopped.
                LibraryCore.getInstance().getSkipEventTracker().addEvent(new SkipFrameEvent(stopMillis, SkipFrameEvent.Type.End).withIsSynthetic(true));
                LibraryCore.getInstance().getSkipEventTracker().onRecordingStopped(stopMillis);
                this.encoder = null;

                // Checked after the encoder is dropped; when no video was recorded, a still frame
                // is taken so a last frame exists.
                if (this.isVideoDisabled()) {
                    this.captureSingleFrame();
                }
            } else if (LibraryCore.getInstance().isActive() && LibraryCore.getInstance().getNoVideoReason() != NoVideoReason.LaunchedFromService) {
                this.captureSingleFrame();
            }

            // Dropping the blank buffer makes the next session allocate one sized for its own
            // frames.
            this.blankBuffer = null;
            this.captureController.stop();
            this.frameSkipper.reset();
            // Cancels the pending backup rotation so it cannot run after stop.
            this.backgroundHandler.removeCallbacks(this.startNewFragmentRunnable);
            this.running = false;
            this.projectionGranted = false;
            synchronized(this.stateLock) {
                this.recording = false;
            }

            // -1 is the marker that isFragmentNotStarted checks.
            this.fragmentStartTimestamp = -1L;
            // Only the virtual display engine is dropped; the image reader and pixel copy engines
            // are stopped but kept for reuse.
            this.virtualDisplayEngine = null;
        }finally {
            lock.unlock();
        }
    }

    /**
     * On activity resume or stop, these callbacks post a recheck of the lifecycle-dependent
     * strategies to the background thread.
     */
    public Application.ActivityLifecycleCallbacks getLifecycleCallbacks() {
        return this.frameSkipper.lifecycleListener;
    }

    boolean isFragmentNotStarted() {
        return this.fragmentStartTimestamp == -1L;
    }

    /**
     * Compares the first stored fragment with the capture about to start. When video presence
     * differs, the orientations are not compatible, or removal was requested, it removes the
     * current generation's fragments created before now minus one millisecond. With no stored
     * fragments, nothing is removed.
     */
    private void removeMismatchedFragments(boolean currentCaptureHasVideo) {
        SessionConfig config = LibraryCore.getInstance().getConfig();
        Orientation currentOrientation = config.getOrientation();


        //only the first existing fragment is checked against the current capture
        Set<Map.Entry<String, VideoInfoItem>> videoInfoSet = this.videoInfo.getEntries();

        if (videoInfoSet.size() > 0) {
            VideoInfoItem infoItem = (VideoInfoItem) videoInfoSet.toArray(new Map.Entry[videoInfoSet.size()])[0].getValue();
            if (infoItem.HasVideo != currentCaptureHasVideo || (!ScreenCapture.areOrientationsCompatible(infoItem.Orientation, currentOrientation)) || this.removeExistingFragments) {
                FragmentStore fragmentStore = LibraryCore.getInstance().getFragmentStore();
                Logger.debug(logTag, "Start to remove existing fragments in current generation " + fragmentStore.getCurrentGeneration() + "; mRemoveExistingFragments: " + this.removeExistingFragments + "; HasVideo differs: " + (infoItem.HasVideo != currentCaptureHasVideo ));
                fragmentStore.removeFragments(LibraryCore.getInstance().getConfig().getGeneration(), System.currentTimeMillis() - 1L, true);
            }
        }

        // Always cleared, so a requested removal is applied at most once.
        this.removeExistingFragments = false;
    }

    boolean isRunning() {
        return this.running;
    }

    /**
     * The core is notified after stateLock is released, on every call, even when the value does
     * not change.
     */
    private void setRecordingState(boolean recording) {
        synchronized(this.stateLock) {
            this.recording = recording;
        }

        LibraryCore.getInstance().onRecordingStateChanged();
    }

    /**
     * Double-checked locking on the class, so the constructor runs at most once.
     */
    public static ScreenCapture getInstance() {
        if (instance == null) {
            synchronized(ScreenCapture.class) {
                if (instance == null) {
                    instance = new ScreenCapture();
                }
            }
        }

        return instance;
    }

    /**
     * Writes the duration into the info item of the encoder's current fragment path and returns
     * that item. It returns null when there is no encoder, no current path or no stored item.
     */
    private VideoInfoItem updateVideoInfoItem(long videoDurationMs) {

        String currentFragment = this.encoder == null ? null : this.encoder.getCurrentFragmentPath();
        VideoInfoItem infoItem = null;
        if (currentFragment != null) {

            infoItem = this.videoInfo.get(currentFragment);

            if (infoItem == null) {
                Logger.warn(logTag, "Didn't find VideoInfoItem for path [" + currentFragment + "] in updateVideoInfoItem() method. durationMs = " + videoDurationMs);
            } else {
                infoItem.DurationMs = videoDurationMs;
            }

            this.videoInfo.put(currentFragment, infoItem);

        }
        return infoItem;
    }

    /**
     * Closes the current fragment, if any, and opens a new one. Returns the timestamp the fragment
     * was actually started at. While video is enabled, a resumed fragment's start is aligned by
     * the encoder relative to the session start time and made wall-clock again, so the returned
     * value can differ from the one passed in. The first fragment creates the encoder, and
     * prepares it only when video is enabled.
     */
    private long startNewFragment(long currentTimestamp) throws IOException {
        SessionConfig config = LibraryCore.getInstance().getConfig();
        SkipEventTracker eventTracker = LibraryCore.getInstance().getSkipEventTracker();
        boolean firstFragment = this.encoder == null;
        if (!firstFragment) {
            // The closing fragment's duration uses the timestamp as passed in, before any
            // alignment below.
            this.updateVideoInfoItem(currentTimestamp - this.fragmentStartTimestamp);
            LibraryCore.getInstance().onFragmentFinished(false);
        }

        if (this.encoder == null) {
            this.encoder = new VideoEncoder();
            if (!this.isVideoDisabled()) {
                // Prepared from the last frame's row stride, pixel stride and buffer capacity, so
                // a frame must have set lastFrameInfo and bufferCapacity before the first fragment
                // is opened.
                this.encoder.prepare(config, this.lastFrameInfo.getRowStride(), this.bufferCapacity, this.lastFrameInfo.getPixelStride());
            }
        } else if(!this.isVideoDisabled()) {
            // Example: session start 1,000,000 ms and current 1,010,000 ms give 10,000,000 µs. If
            // the encoder aligns that to 9,990,000 µs, the fragment starts at 9,990 + 1,000,000 =
            // 1,009,990 ms.
            long resumeMicros = (currentTimestamp - config.getStartTime(TimeUnit.MILLISECONDS)) * 1000L;
            long resumeMillis = this.encoder.alignStartTime(resumeMicros) / 1000L;
            currentTimestamp = resumeMillis + config.getStartTime(TimeUnit.MILLISECONDS);
        }

        String fragment = LibraryCore.getInstance().getFragmentStore().createFragment(currentTimestamp, config.getGeneration(), true);
        VideoInfoItem infoItem = new VideoInfoItem(currentTimestamp, true, config.getOrientation(), LibraryCore.getInstance().getDiskMemoryLevel());
        this.videoInfo.put(fragment, infoItem);
        // The pixel stride is written only when it differs from the stored one.
        if (this.videoInfo.getPixelStride() != this.lastFrameInfo.getPixelStride()) {
            this.videoInfo.setPixelStride(this.lastFrameInfo.getPixelStride());
        }

        this.encoder.startFragment(fragment);
        eventTracker.onFragmentStarted(fragment, currentTimestamp, firstFragment);
        this.fragmentStartTimestamp = currentTimestamp;

        // The pending rotation is removed before reposting, so only one is ever queued. Because
        // every new fragment pushes it back, it fires only when no frame has rotated the fragment
        // in time.
        this.backgroundHandler.removeCallbacks(startNewFragmentRunnable);
        //schedule the next fragment at 110% of the fragment duration
        long runDelay = Math.round(config.getMaxFragmentDuration() * 1000L * 1.1);

        // Example: a maximum fragment duration of 30 gives round(30 * 1000 * 1.1) = 33,000 ms.
        this.backgroundHandler.postDelayed(this.startNewFragmentRunnable, runDelay);
        return currentTimestamp;
    }

    /**
     * Zero-filled placeholder frame, allocated lazily by getBlankBuffer and kept until stop clears
     * it.
     */
    private ByteBuffer blankBuffer;

    /**
     * When start's capture controller path recorded a possible restart time, fragments created
     * before that time are removed at once and both values are cleared. Otherwise the flag waits
     * for the next removeMismatchedFragments call.
     */
    public void setRemoveExistingFragments(boolean removeExistingFragments) {
        this.removeExistingFragments = removeExistingFragments;

        if (this.removeExistingFragments && this.potentialRestartTimestamp != 0L) {
            FragmentStore fragmentStore = LibraryCore.getInstance().getFragmentStore();
            Logger.debug(logTag, "Start to remove existing fragments in current generation " + fragmentStore.getCurrentGeneration() + "; mTimestampOfPotentialAppRestart: " + this.potentialRestartTimestamp);
            fragmentStore.removeFragments(LibraryCore.getInstance().getConfig().getGeneration(), this.potentialRestartTimestamp - 1L, true);
            this.potentialRestartTimestamp = 0L;
            this.removeExistingFragments = false;
        }

    }

    /**
     * The argument is a count of ints. Example: 3 merged rects pass 12, which gives 48 bytes, a
     * 96-byte direct buffer in native byte order and a 24-int coordinate array. Buffers are only
     * reallocated when the capacity is below the count, so they grow and never shrink.
     */
    private void ensureRectBuffer(int size) {
        int rectBytes = size * 32 / 8;
        if (this.rectBuffer == null || this.rectBuffer.capacity() < size) {
            ByteBuffer nativeBuffer = ByteBuffer.allocateDirect(rectBytes * 2);
            nativeBuffer.order(ByteOrder.nativeOrder());
            this.rectBuffer = nativeBuffer.asIntBuffer();
            this.rectCoords = new int[size * 2];
        }

    }

    /**
     * Entry point for externally produced frames in UnityOpenGl mode. The device info cache is
     * reset on every call, and the frame is dropped when it is null or when no virtual display
     * engine exists, that is, before startUnityEngine or after stop.
     */
    public void pushFrame(ByteBuffer frame, int width, int height, int stride, long timestamp) {
        LibraryCore.getInstance().getDeviceInfoProvider().resetCache();
        if (this.virtualDisplayEngine != null && frame != null) {
            this.virtualDisplayEngine.pushFrame(frame, width, height, stride, timestamp);
        }

    }

    /**
     * Mirrors the crop branches of getLastFrame. Example: portrait, decoration 20, working width
     * 1088 and padding 8 give 1088 - 40 - 8 = 1040 columns at full height.
     */
    private Size calculateLastFrameSize(Size frameSize, int workingFrameWidth, int workingFrameHeight, int decorationSize, int lastOrientation, int paddingWidth, int paddingBytes) {
        if (decorationSize > 0) {
            if (lastOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                return new Size(frameSize.getWidth(), workingFrameHeight - decorationSize * 2);
            } else {
                return new Size(workingFrameWidth - decorationSize * 2 - paddingWidth, workingFrameHeight);
            }
        } else if (paddingBytes > 0) {
            return new Size(frameSize.getWidth(), frameSize.getHeight());
        } else {
            return new Size(workingFrameWidth, workingFrameHeight);
        }
    }

    /**
     * Only one listener is kept; a new call replaces the previous one.
     */
    public void setListener(CaptureListener listener) {
        this.listener = listener;
    }

    void setFragmentStartTimestamp(long timestamp) {
        this.fragmentStartTimestamp = timestamp;
    }

    /**
     * Resets the per-session state, then either launches the permission activity, in which case
     * capture continues in handleActivityResult, or starts the source for the mode directly under
     * the lock. The activity is launched for V2, which needs projection, and for every initial
     * attempt.
     */
    public void start(Activity activity, PersistentCompositeVideoInfo videoInfo, boolean isInitialAttempt, InternalVideoMode captureMode) {
        Logger.info(logTag, "ScreenCapture.start() method called", true);

        this.potentialRestartTimestamp = 0L;
        this.videoInfo = videoInfo;


        this.clearLastFrame();



        synchronized(this.frameLock) {
            if (this.lastFrame != null) {
                this.lastFrame.recycle();
                this.lastFrame = null;
            }
        }

        boolean projectionRequired = captureMode == InternalVideoMode.V2;
        if(projectionRequired || isInitialAttempt) {
            activity.startActivity(RequestPermissionsActivity.getIntent(activity, isInitialAttempt, projectionRequired));
            // Zero animation resources suppress the transition into the permission activity.
            activity.overridePendingTransition(0, 0);
        } else {
            lock.lock();
            try{
                this.removeMismatchedFragments(captureMode.hasVideo());
                if (captureMode == InternalVideoMode.V1) {
                    this.startImageReaderEngine();
                } else if (captureMode == InternalVideoMode.UnityOpenGl) {
                    this.startUnityEngine();
                } else if (captureMode == InternalVideoMode.V3) {
                    this.startPixelCopyEngine();
                } else {
                    // The restart time is recorded only on the capture controller path;
                    // setRemoveExistingFragments uses it later as its cutoff.
                    this.potentialRestartTimestamp = System.currentTimeMillis();
                    this.captureController.start();
                }
            } finally {
                this.lock.unlock();
            }
            // The listener is called after the lock is released.
            if (this.listener != null) {
                this.listener.onCaptureStarted();
            }

        }
    }

    /**
     * Reports a change only after a first rotation has been seen, so the very first frame never
     * counts as a rotation.
     */
    private boolean hasRotationChanged(int currentRotation) {
        boolean changed = false;
        // Example: the first call with 0 only records it and returns false, and a later call with
        // 1 returns true.
        if (this.lastRotation != -1 && this.lastRotation != currentRotation) {
            changed = true;
        }

        this.lastRotation = currentRotation;
        return changed;
    }

    /**
     * Continues start after the permission activity returns. When the activity was destroyed, no
     * source is started, but the listener is still called. A grant starts the projection handler;
     * a refusal marks the user as disabling video when the reason was still initial and falls back
     * to the same source choice as start.
     */
    @TargetApi(21)
    public void handleActivityResult(int resultCode, Intent intent, boolean destroyed) {
        // A null videoInfo means start never ran for this session, so only a debug line is
        // written.
        if (videoInfo == null) {
            Logger.debug(logTag, "handleActivityResult: (mVideoInfo == null)");
        } else {
            if (!destroyed) {
                boolean granted = this.projectionHandler.onPermissionResult(resultCode, intent);
                if (!granted) {
                    NoVideoReason noVideoReason = LibraryCore.getInstance().getNoVideoReason();
                    if(noVideoReason.isInitial()) {
                        LibraryCore.getInstance().setNoVideoReason(NoVideoReason.UserDisabled);
                    }
                }
                InternalVideoMode captureMode = LibraryCore.getInstance().getVideoMode();
                // Unlike start, the stale fragment check runs here before the lock is taken.
                this.removeMismatchedFragments(captureMode.hasVideo());
                lock.lock();
                try{
                    if(granted) {
                        this.running = true;
                        this.projectionGranted = true;
                        this.projectionHandler.start(backgroundHandler);
                    } else {
                        if (captureMode == InternalVideoMode.V1) {
                            this.startImageReaderEngine();
                        } else if (captureMode == InternalVideoMode.UnityOpenGl) {
                            this.startUnityEngine();
                        } else if (captureMode == InternalVideoMode.V3) {
                            this.startPixelCopyEngine();
                        } else {
                            this.captureController.start();
                        }

                    }
                } finally {
                    lock.unlock();
                }
            }

            if (this.listener != null) {
                this.listener.onCaptureStarted();
            }
        }
    }

    /**
     * Null and Mixed count as compatible in either order; every other pair must be equal. Example:
     * (null, Mixed) and (null, null) give true, while (Mixed, a fixed orientation) gives false.
     */
    private static boolean areOrientationsCompatible(Orientation orientation1, Orientation orientation2) {
        return orientation1 == null && orientation2 == Orientation.Mixed || orientation1 == Orientation.Mixed && orientation2 == null ? true : orientation1 == orientation2;
    }

    /**
     * Callers pass the row stride as the width, and the height comes from the configured video
     * size. Example: 4352 × 1920 gives 8,355,840 zero bytes. Once allocated, the buffer is reused
     * whatever width is passed, until stop clears it.
     */
    private ByteBuffer getBlankBuffer(int width) {
        if (this.blankBuffer == null) {
            int height = LibraryCore.getInstance().getConfig().getVideoSize().getHeight();
            int blankSize = width * height;
            this.blankBuffer = ByteBuffer.allocateDirect(blankSize);
            this.blankBuffer.put(new byte[blankSize]);
        }

        return this.blankBuffer;
    }

    /**
     * Asks the mask provider for masks over the last 150 ms, maps each to frame coordinates, drops
     * empty ones, merges the rest and blanks them in the buffer in place. When the provider
     * reports WholeScreen, the buffer is left untouched and the caller must blank the frame. A
     * null result from blankRects is reported as WholeScreen as well.
     */
    private MaskType applyMasks(ByteBuffer buffer, int rowStride, int pixelStride, long currentTimestamp, int orientation, CaptureSource source) {
        MaskProvider maskProvider = LibraryCore.getInstance().getMaskProvider();
        MaskResult masksResult = maskProvider.getMasks(currentTimestamp - 150L, currentTimestamp, orientation, !this.projectionGranted);
        if(masksResult.type != MaskType.WholeScreen && !CollectionUtils.isEmpty(masksResult.regions)) {
            this.maskRects.clear();
            Iterator<MaskRegion> iterator = masksResult.regions.iterator();

            while(iterator.hasNext()) {
                MaskRegion region = iterator.next();
                Rect rect = new Rect();
                this.computeMaskRect(region, rect, orientation, source);
                if (!RectUtils.isEmpty(rect)) {
                    this.maskRects.add(rect);
                }
            }

            if (this.maskRects.size() > 0) {
                List<Rect> mergedRects = RectUtils.merge(maskRects);
                this.ensureRectBuffer(mergedRects.size() * 4);
                int coordsIndex = 0;
                // The order left, right, top, bottom is the layout VideoUtilities.blankRects reads.
                // It differs from the field order of Rect, so keep it as written.
                for (Rect rect : mergedRects) {
                    this.rectCoords[coordsIndex++] = rect.left;
                    this.rectCoords[coordsIndex++] = rect.right;
                    this.rectCoords[coordsIndex++] = rect.top;
                    this.rectCoords[coordsIndex++] = rect.bottom;
                }

                ((Buffer) this.rectBuffer).rewind();
                this.rectBuffer.put(this.rectCoords);

                // The frame buffer is modified in place, so callers encode or store the masked
                // pixels afterwards.
                if(VideoUtilities.blankRects(buffer, buffer.capacity(), this.rectBuffer, mergedRects.size(), rowStride, pixelStride) == null) {
                    return MaskType.WholeScreen;
                }
            }
        }

        return masksResult.type;
    }

    /**
     * Maps a mask given in display pixels to frame coordinates: it clips to the display and to the
     * optional clip edges, moves the top by topOffset, divides by the scale and adds the
     * decoration offset on one axis. A mask starting past the display width or height becomes an
     * empty rect, which applyMasks drops. Example: scale 2, bounds 100, 300, 500, 700 and portrait
     * decoration 10 give left 60, right 260, top 150, bottom 350.
     */
    private void computeMaskRect(MaskRegion mask, Rect rect, int orientation, CaptureSource captureSource) {
        Application application = LibraryCore.getInstance().getApplication();
        DeviceInfoProvider provider = LibraryCore.getInstance().getDeviceInfoProvider();
        DisplayMetrics metrics = provider.getDisplayMetrics(application);
        if (mask.bounds.left <= metrics.widthPixels && mask.bounds.top <= metrics.heightPixels) {
            float scale = provider.getScale(application, captureSource);
            int bottom = Math.min(metrics.heightPixels, mask.bounds.bottom);
            if (mask.clipBottom != null) {
                bottom = Math.min(bottom, mask.clipBottom);
            }

            int right = Math.min(metrics.widthPixels, mask.bounds.right);
            if (mask.clipRight != null) {
                right = Math.min(right, mask.clipRight);
            }

            // topOffset shifts both the top and clipTop, but not the bottom.
            int deltaHeight = mask.topOffset != null ? mask.topOffset : 0;
            int top = mask.bounds.top - deltaHeight;
            if (mask.clipTop != null) {
                top = Math.max(mask.clipTop - deltaHeight, top);
            }

            int left;
            // ignoreClipLeft makes the mask keep its own left edge even when clipLeft is set.
            if (mask.clipLeft != null && !mask.ignoreClipLeft) {
                left = Math.max(mask.clipLeft, mask.bounds.left);
            } else {
                left = mask.bounds.left;
            }

            int decorationSize;
            // landscape: the decoration is added vertically, otherwise horizontally
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                decorationSize = provider.getDecorationSize(application, captureSource);
                rect.left = Math.round(left / scale);
                rect.right = Math.round(right / scale);
                rect.top = Math.round(top / scale) + decorationSize;
                rect.bottom = Math.round(bottom / scale) + decorationSize;
            } else {
                decorationSize = provider.getDecorationSize(application, captureSource);
                rect.left = Math.round(left / scale) + decorationSize;
                rect.right = Math.round(right / scale) + decorationSize;
                rect.top = Math.round(top / scale);
                rect.bottom = Math.round(bottom / scale);
            }
        } else {
            rect.set(0, 0, 0, 0);
        }

    }

    /**
     * Stores the encoder's last buffer rather than the incoming one, and marks the frame as coming
     * from video rather than a single capture.
     */
    private void saveLastFrame(FrameSize size) {
        int orientation = LibraryCore.getInstance().getDeviceInfoProvider().getOrientation(LibraryCore.getInstance().getApplication());
        this.setLastFrameBuffer(new FrameBufferInfo(this.encoder.getLastBuffer(), size));
        ResourceStateStore stateStore = LibraryCore.getInstance().getResourceStateStore();
        stateStore.setHasLastFrame(true);
        stateStore.setLastFrameOrientation(orientation);
        stateStore.setSingleFrame(false);
    }

    private void setLastFrameBuffer(FrameBufferInfo bufferInfo) {
        synchronized(this.frameLock) {
            this.lastFrameBuffer = bufferInfo;
        }
    }

    /**
     * Timestamps are converted from milliseconds to microseconds for the encoder. The stored last
     * frame is cleared, so getLastFrame returns null while a placeholder is the latest frame.
     */
    private void encodeBlankFrame(long timestamp, boolean recording) {
        this.setRecordingState(recording);
        ByteBuffer buffer = this.getBlankBuffer(this.lastFrameInfo.getRowStride());
        ((Buffer) buffer).rewind();
        this.encoder.encode(buffer, timestamp * 1000L);
        this.clearLastFrame();
    }

    /**
     * Sets recording to false and, after encoding, keeps the encoded frame as the last frame.
     */
    private void encodeBufferedFrame(long timestamp, ByteBuffer buffer, FrameSize size) {
        this.setRecordingState(false);
        this.encoder.encode(buffer, timestamp * 1000L);
        this.saveLastFrame(size);
    }

    /**
     * FramesFrequency marks a frame held back by the frame rate limit; Privacy marks a frame held
     * back because a skip strategy is active.
     */
    private enum SkipMode {
        FramesFrequency,
        Privacy
    }

    /**
     * Time of the last frame with a rotation change; frames within 700 ms after it are replaced by
     * placeholders.
     */
    private long lastSkipTimestamp;
    private long fragmentStartTimestamp = -1L;
    private PersistentCompositeVideoInfo videoInfo;
    /**
     * -1 means no rotation has been seen yet.
     */
    private int lastRotation = -1;
    private final Object stateLock = new Object();
    private final FrameSkipController frameSkipper = new FrameSkipController();
    /**
     * Both fields below are volatile because start, stop and setRemoveExistingFragments write them
     * outside the frame path.
     */
    private volatile boolean removeExistingFragments;
    private volatile long potentialRestartTimestamp;
    private final Object frameLock = new Object();
    /**
     * Size of the most recent frame; it is used to prepare the encoder, to size the blank buffer
     * and to encode deferred frames.
     */
    private FrameSize lastFrameInfo;
    private IntBuffer rectBuffer;
    private int[] rectCoords;
    /**
     * Taken from the first non-null buffer and not reset by stop, so later sessions prepare the
     * encoder with the same capacity.
     */
    private int bufferCapacity;
    /**
     * Backup fragment rotation for when frames stop arriving. It does nothing while a deferred
     * frame is pending. Otherwise it opens a new fragment and, when disk memory is Normal,
     * re-encodes the encoder's last buffer so the new fragment starts with a picture. Errors,
     * including OutOfMemoryError, are logged and swallowed.
     */
    private final Runnable startNewFragmentRunnable = new Runnable() {
        @Override
        public void run() {
            ScreenCapture.this.lock.lock();
            try{
                if(ScreenCapture.this.frameSkipper.isSkipScheduled()) {
                    return;
                }

                if (ScreenCapture.this.running) {
                    long frameTimestamp = ScreenCapture.this.startNewFragment(System.currentTimeMillis());
                    if (LibraryCore.getInstance().getDiskMemoryLevel() == DiskMemoryLevel.Normal) {
                        ScreenCapture.this.encoder.encode(ScreenCapture.this.encoder.getLastBuffer(), 1000L * frameTimestamp);
                        Logger.debug(logTag, "mStartNewFragmentRunnable executed with timestamp: " + frameTimestamp);
                    }

                }
            } catch (Exception | OutOfMemoryError e) {
                Logger.error(ScreenCapture.logTag, "mStartNewFragmentRunnable failed", e);
            } finally{
                ScreenCapture.this.lock.unlock();
            }

        }
    };

    /**
     * Main frame path, run under the capture lock. Frames are dropped when not running, a fragment
     * is opened or rotated when due, and encoding happens only when video is enabled and the
     * frame's disk memory level is Normal. Inside that, the frame goes through the placeholder
     * window, the skip strategies, masking and the frame rate limit before it is encoded.
     */
    private final FrameListener frameListener = new FrameListener() {
        @Override
        @TargetApi(21)
        public void onFrame(ByteBuffer buffer, FrameSize size, FrameMetadata metadata, long timestamp, boolean forcePrivacy) throws IOException {
            LibraryCore core = LibraryCore.getInstance();
            SessionConfig config = core.getConfig();
            ScreenCapture.this.lock.lock();
            try{
                if(!ScreenCapture.this.running) {
                    return;
                }
                if(ScreenCapture.this.bufferCapacity == 0 && buffer != null) {
                    ScreenCapture.this.bufferCapacity = buffer.capacity();
                }

                ScreenCapture.this.lastFrameInfo = size;

                boolean fragmentNotStarted = ScreenCapture.this.isFragmentNotStarted();
                boolean newFragmentStarted = false;
                // Example: a maximum fragment duration of 30, a fragment start of 1,000,000 and a
                // frame at 1,030,000 give 30,000 ≥ 30,000, so a new fragment starts and the
                // timestamp becomes its possibly aligned start.
                if (fragmentNotStarted || timestamp - ScreenCapture.this.fragmentStartTimestamp >= config.getMaxFragmentDuration() * 1000L) {
                    timestamp = ScreenCapture.this.startNewFragment(timestamp);
                    newFragmentStarted = true;
                }

                if (!ScreenCapture.this.isVideoDisabled() && metadata.diskMemoryLevel == DiskMemoryLevel.Normal) {
                    if (!fragmentNotStarted || !ScreenCapture.this.legacyDevice) {
                        int rotation = core.getDeviceInfoProvider().getDisplayRotation(core.getApplication());
                        int orientation = core.getDeviceInfoProvider().getOrientation(core.getApplication());
                        boolean orientationChanged = ScreenCapture.this.hasRotationChanged(rotation);
                        // shortly after an orientation change only placeholder frames are written
                        boolean useSkippedFrame = timestamp - ScreenCapture.this.lastSkipTimestamp < 700L;
                        // Frames flagged blank and frames inside the 700 ms window go to the
                        // placeholder branch below.
                        if (!metadata.isBlank && !useSkippedFrame) {
                            // forcePrivacy bypasses the strategies altogether, so no skip Start or
                            // End events are emitted for that frame.
                            if (forcePrivacy || ScreenCapture.this.frameSkipper.handleFrame(size, buffer, orientationChanged, timestamp, orientation, fragmentNotStarted, CaptureSource.Video)) {

                                // This reads as fragmentNotStarted || (newFragmentStarted &&
                                // !hasLastFrame): a fresh session, or a new fragment with nothing
                                // to repeat, gets a placeholder. A new fragment that has a
                                // previous frame repeats it, and otherwise nothing is encoded now
                                // because the skip controller holds the frame.
                                if (fragmentNotStarted || newFragmentStarted && !ScreenCapture.this.encoder.hasLastFrame()) {
                                    ScreenCapture.this.encodeBlankFrame(timestamp, true);
                                } else if (newFragmentStarted) {
                                    ScreenCapture.this.encoder.encode(ScreenCapture.this.encoder.getLastBuffer(), timestamp * 1000L);
                                }
                            } else {
                                // Masks are applied to the live buffer before it is encoded or
                                // deferred.
                                MaskType maskResult = ScreenCapture.this.applyMasks(buffer, size.getRowStride(), size.getPixelStride(), timestamp, orientation, CaptureSource.Video);
                                if (maskResult == MaskType.WholeScreen) {
                                    ScreenCapture.this.frameSkipper.reset();
                                    ScreenCapture.this.encodeBlankFrame(timestamp, true);
                                } else {
                                    // When the rate limit defers the frame, the skip controller
                                    // keeps a copy and encodes it later, so nothing is encoded
                                    // here.
                                    if (!ScreenCapture.this.frameSkipper.shouldSkipFrame(timestamp, buffer, newFragmentStarted)) {
                                        ScreenCapture.this.frameSkipper.reset();
                                        ScreenCapture.this.encodeBufferedFrame(timestamp, buffer, size);
                                    }
                                }
                            }
                        } else {
                            ScreenCapture.this.frameSkipper.reset();
                            // Only a rotation starts the 700 ms window, so blank frames alone do
                            // not extend it.
                            if (orientationChanged) {
                                ScreenCapture.this.lastSkipTimestamp = timestamp;
                            }

                            // The recording flag is true for frames inside the rotation window and
                            // false for frames flagged blank.
                            ScreenCapture.this.encodeBlankFrame(timestamp, useSkippedFrame);
                        }
                    }
                }
            } finally {
                ScreenCapture.this.lock.unlock();
            }

        }
    };

    /**
     * Decides when frames must be hidden and when they are rate limited. While any strategy is
     * active, each frame is masked and kept, and polling every 100 ms rechecks the active
     * strategies. Once none remain, the kept frame or a placeholder is encoded after 100 ms and
     * the skip span is closed.
     */
    private class FrameSkipController {

        /**
         * The order is fixed by the constructor, and updateStrategies evaluates every strategy
         * each time, so activeStrategies reflects all of them.
         */
        private final List<SkipStrategy> strategies = new ArrayList<>();
        private final HashSet<SkipStrategy> activeStrategies = new HashSet<>();
        /**
         * Result of the last Video handleFrame call; Start and End events are emitted only when it
         * changes.
         */
        private volatile boolean skipActive;
        /**
         * True while skippedFrameRunnable is queued; startNewFragmentRunnable backs off while it
         * is set.
         */
        private volatile boolean skipScheduled;
        private long lastFrameTimestamp;
        /**
         * Latest deadline scheduled for a deferred frame; an earlier deadline never replaces a
         * later one.
         */
        private long nextFrameDeadline;
        private SkipMode skipMode;
        private long lastStrategyTimestamp;
        private ByteBuffer skippedFrameBuffer;
        /**
         * True when the whole screen was masked at the last skipped frame, so a blank frame is
         * encoded instead of the stored copy.
         */
        private boolean isPlaceholder;
        private final ActivityLifecycleTracker lifecycleListener = new ActivityLifecycleTracker() {
            @Override
            public void onActivityResumed(Activity activity) {
                ScreenCapture.this.backgroundHandler.post(FrameSkipController.this.lifecycleRunnable);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                ScreenCapture.this.backgroundHandler.post(FrameSkipController.this.lifecycleRunnable);
            }
        };
        /**
         * Rechecks every active strategy; handleFrame reposts it after each skipped frame.
         */
        private final Runnable checkStrategiesRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    FrameSkipController.this.checkStrategies(false);
                } catch (Exception | OutOfMemoryError e) {
                    Logger.error(ScreenCapture.logTag, "Failed to check strategies.", e);
                }

            }
        };
        /**
         * Rechecks only the lifecycle-dependent strategies after an activity resume or stop.
         */
        private final Runnable lifecycleRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    FrameSkipController.this.checkStrategies(true);
                } catch (Exception | OutOfMemoryError e) {
                    Logger.error(ScreenCapture.logTag, "Failed to handle activity lifecycle event.", e);
                }

            }
        };
        /**
         * Encodes the deferred frame at the time it was captured, opening a new fragment first
         * when one is due, and only when disk memory is Normal. The flag and mode updates after
         * the locked block run without the lock. In Privacy mode it also ends the skip span and
         * stops the polling.
         */
        private final Runnable skippedFrameRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    ScreenCapture.this.lock.lock();
                    try{
                        if(!ScreenCapture.this.running) {
                            return;
                        }

                        SessionConfig config = LibraryCore.getInstance().getConfig();
                        // The rotation check uses the deferred frame's timestamp, not the current
                        // time.
                        if (ScreenCapture.this.isFragmentNotStarted() || FrameSkipController.this.lastFrameTimestamp - ScreenCapture.this.fragmentStartTimestamp >= config.getMaxFragmentDuration() * 1000L) {
                            FrameSkipController.this.lastFrameTimestamp = ScreenCapture.this.startNewFragment(FrameSkipController.this.lastFrameTimestamp);
                        }

                        if (LibraryCore.getInstance().getDiskMemoryLevel() == DiskMemoryLevel.Normal) {
                            if(FrameSkipController.this.isPlaceholder) {
                                ScreenCapture.this.encodeBlankFrame(FrameSkipController.this.lastFrameTimestamp, true);
                            } else {
                                ScreenCapture.this.encodeBufferedFrame(FrameSkipController.this.lastFrameTimestamp, FrameSkipController.this.skippedFrameBuffer, ScreenCapture.this.lastFrameInfo);
                                // Updating the rate limiter's timestamp counts this encode toward
                                // the next interval.
                                FrameSkipController.this.lastStrategyTimestamp = FrameSkipController.this.lastFrameTimestamp;
                            }

                            Logger.debug(logTag, "mEncoderSkippedFrameRunnable executed with timestamp: " + FrameSkipController.this.lastFrameTimestamp + "; isPlaceholder: " + isPlaceholder);
                        }
                    } finally{
                        ScreenCapture.this.lock.unlock();
                    }



                    FrameSkipController.this.skipScheduled = false;
                    if (FrameSkipController.this.skipMode == SkipMode.Privacy) {
                        LibraryCore.getInstance().getSkipEventTracker().addEvent(new SkipFrameEvent(FrameSkipController.this.lastFrameTimestamp, SkipFrameEvent.Type.End));
                        ScreenCapture.this.backgroundHandler.removeCallbacks(FrameSkipController.this.checkStrategiesRunnable);
                    }

                    FrameSkipController.this.skipMode = null;
                } catch (Exception | OutOfMemoryError e) {
                    Logger.error(ScreenCapture.logTag, "mEncoderSkippedFrameRunnable failed", e);
                }

            }
        };

        FrameSkipController() {
            this.strategies.add(new SecureWindowStrategy());
            this.strategies.add(new OrientationChangeStrategy());
            this.strategies.add(new DialogStrategy());
            this.strategies.add(new KeyboardStrategy());
            this.strategies.add(new PopupStrategy());
            this.strategies.add(new ToastStrategy());
            this.strategies.add(new WebViewStrategy());
            this.strategies.add(new SurfaceViewStrategy());
            this.strategies.add(new TransitionStrategy());
        }

        public boolean isSkipScheduled() {
            return this.skipScheduled;
        }

        /**
         * Rate limit. Example: with a 100 ms interval, a last encode at 1000 and a frame at 1050,
         * the frame is copied and scheduled for 100 ms later, and further frames in the same
         * window are dropped. A frame at 1100 passes and resets the window. manualSkip, which is
         * true on a new fragment, always lets the frame pass.
         */
        boolean shouldSkipFrame(long timestamp, ByteBuffer buffer, boolean manualSkip) {
            long minFrameInterval = FrameRate.getFrameDurationMs(LibraryCore.getInstance().getConfig().getFrameRate(), 100L);
            if (!manualSkip && timestamp - this.lastStrategyTimestamp < minFrameInterval) {
                if (this.skipMode != SkipMode.FramesFrequency) {
                    this.lastFrameTimestamp = timestamp;
                    this.storeSkippedFrame(buffer);
                    this.scheduleSkipFrame(minFrameInterval);
                    this.skipMode = SkipMode.FramesFrequency;
                }

                return true;
            } else {
                this.lastStrategyTimestamp = timestamp;
                return false;
            }
        }

        /**
         * For a single frame only the strategy result counts. For video, a skip first flushes any
         * pending rate-limited frame and then masks and keeps the current frame. Start or End
         * events are emitted on transitions, and polling is rearmed for 100 ms.
         */
        boolean handleFrame(FrameSize size, ByteBuffer buffer, boolean orientationChanged, long timestamp, int orientation, boolean fragmentNotStarted, CaptureSource source) {
            boolean shouldSkip = this.updateStrategies(LibraryCore.getInstance().getMaskProvider(), orientationChanged, fragmentNotStarted, source);
            if (source == CaptureSource.SingleFrame) {
                return shouldSkip;
            } else {
                if (shouldSkip) {
                    if (this.skipMode == SkipMode.FramesFrequency && this.skipScheduled) {
                        ScreenCapture.this.backgroundHandler.removeCallbacks(this.skippedFrameRunnable);
                        // Runs the deferred encode inline on this thread; the caller already holds
                        // the capture lock, and the runnable can take it again because the lock is
                        // reentrant.
                        this.skippedFrameRunnable.run();
                    }

                    // Every skipped frame overwrites the kept copy, so the copy encoded at the end
                    // is the last frame seen while skipping, with masks applied.
                    this.recordVideoFrame(size, buffer, timestamp, orientation);
                    this.skipMode = SkipMode.Privacy;
                }

                if (this.skipActive != shouldSkip) {
                    SkipFrameEvent.Type type = shouldSkip ? SkipFrameEvent.Type.Start : SkipFrameEvent.Type.End;
                    LibraryCore.getInstance().getSkipEventTracker().addEvent(new SkipFrameEvent(timestamp, type));
                }

                if (shouldSkip) {
                    ScreenCapture.this.backgroundHandler.removeCallbacks(this.checkStrategiesRunnable);
                    ScreenCapture.this.backgroundHandler.postDelayed(this.checkStrategiesRunnable, 100L);
                }

                this.skipActive = shouldSkip;
                return shouldSkip;
            }
        }

        /**
         * Cancels any pending deferred frame and polling, forgets the active strategies and emits
         * an End event when a skip span was open.
         */
        void reset() {
            if (this.skipScheduled) {
                ScreenCapture.this.backgroundHandler.removeCallbacks(this.skippedFrameRunnable);
                ScreenCapture.this.backgroundHandler.removeCallbacks(this.checkStrategiesRunnable);
                this.skipScheduled = false;
            }

            this.activeStrategies.clear();
            if (this.skipActive) {
                this.skipActive = false;
                LibraryCore.getInstance().getSkipEventTracker().addEvent(new SkipFrameEvent(System.currentTimeMillis(), SkipFrameEvent.Type.End));
            }

            this.skipMode = null;
        }

        /**
         * Returns true when any strategy asks to skip. For single frames the orientation change
         * strategy is left out, and the activeStrategies set is updated for every strategy that
         * was checked.
         */
        private boolean updateStrategies(MaskProvider maskProvider, boolean orientationChanged, boolean fragmentNotStarted, CaptureSource source) {
            boolean skipFrame = false;
            for (SkipStrategy strategy : this.strategies) {
                if (source == CaptureSource.SingleFrame && strategy instanceof OrientationChangeStrategy) {
                    continue;
                }
                if (strategy.shouldSkip(maskProvider, LibraryCore.getInstance().getResumedActivity(), fragmentNotStarted, orientationChanged)) {
                    this.activeStrategies.add(strategy);
                    skipFrame = true;
                } else {
                    this.activeStrategies.remove(strategy);
                }
            }
            return skipFrame;
        }

        /**
         * Only this method sets isPlaceholder to true; storeSkippedFrame resets it to false.
         */
        @TargetApi(19)
        private void recordVideoFrame(FrameSize size, ByteBuffer buffer, long timestamp, int orientation) {
            this.lastFrameTimestamp = timestamp;
            MaskType maskResult = ScreenCapture.this.applyMasks(buffer, size.getRowStride(), size.getPixelStride(), timestamp, orientation, CaptureSource.Video);
            if(maskResult == MaskType.WholeScreen) {
                this.isPlaceholder = true;
            } else {
                this.storeSkippedFrame(buffer);
            }
        }

        /**
         * The copy buffer is allocated once, at the capacity of the first source. Both buffers are
         * rewound so the full source is copied from index 0.
         */
        private void storeSkippedFrame(ByteBuffer srcBuffer) {
            this.isPlaceholder = false;
            if(this.skippedFrameBuffer == null) {
                this.skippedFrameBuffer = ByteBuffer.allocateDirect(srcBuffer.capacity());
            }

            ((Buffer) srcBuffer).rewind();
            ((Buffer) this.skippedFrameBuffer).rewind();
            this.skippedFrameBuffer.put(srcBuffer);
        }

        /**
         * Example: with a previous deadline of now + 50, a delay of 100 gives a later deadline, so
         * the runnable is rescheduled; an earlier deadline leaves the queued one as it is.
         */
        private void scheduleSkipFrame(long delay) {
            long deadline = System.currentTimeMillis() + delay;
            if (deadline > this.nextFrameDeadline) {
                this.nextFrameDeadline = deadline;
                ScreenCapture.this.backgroundHandler.removeCallbacks(this.skippedFrameRunnable);
                ScreenCapture.this.backgroundHandler.postDelayed(this.skippedFrameRunnable, delay);
                this.skipScheduled = true;
            }
        }

        /**
         * Removes strategies that no longer ask to skip; on lifecycle events only
         * lifecycle-dependent strategies are rechecked. When none remain, the kept frame is
         * scheduled for encoding 100 ms later, which ends the skip span.
         */
        private void checkStrategies(boolean lifecycleEvent) {
            if (this.activeStrategies.isEmpty()) {
                return;
            }

            LibraryCore core = LibraryCore.getInstance();
            Iterator<SkipStrategy> iterator = this.activeStrategies.iterator();
            while(iterator.hasNext()) {
                SkipStrategy strategy = iterator.next();
                if ((!lifecycleEvent || strategy.isLifecycleDependent()) && !strategy.shouldSkip(core.getMaskProvider(), core.getResumedActivity(), false, false)) {
                    iterator.remove();
                }
            }

            if (activeStrategies.isEmpty()) {
                this.scheduleSkipFrame(100L);
            }
        }
    }
}
