/*
 * Buffers raw camera frames from addFrame and feeds them, one at a time, to a subclass's
 * onAddFrame on a background encoding thread. The subclass's onStart runs before that thread
 * starts and onStop after it ends. The result goes to an EncoderListener on the main thread. In
 * fixed-size mode frames are copied into a rolling in-memory list. Otherwise each frame is written
 * to a temp file by its own store thread, and a reader thread loads the files back into a bounded
 * queue in timestamp order. The volatile state drives the lifecycle: startEncode sets RECORDING,
 * finishEncode switches to draining the buffers, interruptEncode cancels and deletes the output.
 */
package com.ralnevio.common.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralnevio.common.utils.FileUtil;
import com.ralnevio.common.utils.RegulaLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public abstract class Encoder {
    public static final int VIDEO_DEFAULT = 0;
    public static final int VIDEO_ABORTED = 1;
    public static final int VIDEO_TIMEOUT = 2;
    public static final int VIDEO_INACTIVE = 3;
    protected static final int STATE_IDLE = 0;
    public static final int STATE_RECORDING = 1;
    public static final int STATE_CANCELED = 2;
    public static final int STATE_RECORDING_UNTIL_LAST_FRAME = 3;
    public static final int STATE_FINISHED = 4;
    /**
     * Caps pending store threads (addFrame drops frames once 15 are listed) and is the capacity of
     * both blocking queues.
     */
    private final int MAX_THREADS_STORE_FRAMES = 15;

    protected Handler HANDLER = new Handler(Looper.getMainLooper());

    private final File videoDir;
    private String outputFilePath = null;
    /**
     * Read and written by the caller, encoding, reader and store threads, hence volatile.
     */
    private volatile int state = STATE_IDLE;

    private long startEncodeTime = 0;
    protected int addedFrameCount = 0;
    /**
     * Incremented from store and reader threads; used only in log messages.
     */
    private int totalSavedFrames = 0, actualTotalSavedFrames = 0;
    /**
     * Fixed-size mode trims its list back to 89 after an add reaches this.
     */
    private final int frameCount = 90;

    private final boolean isFixedVideoSize;

    /**
     * Store threads still pending; addFrame's cap and the reader's exit check both depend on
     * entries leaving this list.
     */
    private final List<Thread> frameThreadList = new CopyOnWriteArrayList<>();
    /**
     * Temp-file paths written by store threads for the reader; put blocks once 15 paths wait.
     */
    private final BlockingQueue<String> storeQueue = new ArrayBlockingQueue<>(MAX_THREADS_STORE_FRAMES, true);
    /**
     * Frames loaded by the reader for the encoding thread in non-fixed mode; the fair flag grants
     * blocked threads access in arrival order.
     */
    private final BlockingQueue<VideoFrame> frameQueue = new ArrayBlockingQueue<>(MAX_THREADS_STORE_FRAMES, true);
    private final List<VideoFrame> frameQueueList;

    private String tempFramesPath;

    private EncoderListener encoderListener;

    private Thread encodingThread;
    /**
     * Volatile because isLastFrame reads it on the encoding thread while startEncode replaces it.
     */
    private volatile Thread frameReadRunnable;

    /**
     * Reason passed to finishEncode; only exposed through getCurrentVideoStatus.
     */
    private int videoState = VIDEO_DEFAULT;

    private int width;
    private int height;

    protected int colorFormat;

    private int attempsToGetFrame = 0;

    public Encoder(Context context, boolean fixedVideoSize, String path) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss-SSS", Locale.getDefault());
        videoDir = new File(path);
        videoDir.mkdirs();

        File filesDir = context.getFilesDir();
        // This local shadows the field: this.videoDir is the output folder, and the temp path is
        // filesDir/<output folder name>/TEMP/VideoFrames_<millis>.
        File videoDir = new File(filesDir, this.videoDir.getName() + "/TEMP/" + "VideoFrames_" + System.currentTimeMillis());
        if (!videoDir.exists()) videoDir.mkdirs();
        tempFramesPath = videoDir.getPath();
        frameQueueList = Collections.synchronizedList(new CopyOnWriteArrayList<VideoFrame>());

        isFixedVideoSize = fixedVideoSize;
        String fileName = "recording_" + dateFormat.format(new Date(System.currentTimeMillis())) + ".mp4";
        File videoFile = new File(this.videoDir, fileName);
        setOutputFilePath(videoFile.getPath());
    }

    private final Runnable mRunnableEncoder = new Runnable() {

        @Override
        public void run() {

            while (state != STATE_CANCELED) {
                VideoFrame frame = getNextFrame();
                if (frame == null) {
                    // The post-increment lets the first six consecutive empty polls retry
                    // silently; only from the seventh on is isLastFrame checked.
                    if (attempsToGetFrame++ <= 5) continue;
                    RegulaLog.d("Empty frame get, attempt: " + attempsToGetFrame);
                    if (isLastFrame()) {
                        RegulaLog.d("Buffer is empty. Last frame added");
                        break;
                    }
                } else {
                    attempsToGetFrame = 0;
                    RegulaLog.d("come new frame to store video");
                    try {
                        onAddFrame(frame);
                    } catch (OutOfMemoryError error) {
                        // Running out of memory cancels the whole recording so the loop ends;
                        // other exceptions lose just this frame.
                        state = STATE_CANCELED;
                        RegulaLog.e(error.getMessage());
                    } catch (Exception e) {
                        RegulaLog.e(e.getMessage());
                    }

                    // Checked after each frame so draining stops as soon as the buffers are empty.
                    if (isLastFrame()) {
                        RegulaLog.d("Last frame added");
                        break;
                    } else if (state == STATE_CANCELED) break;
                }
            }

            RegulaLog.d("add Frame finished");
            // Runs on the encoding thread after the loop, whether it ended by draining or by
            // cancellation.
            onStop();
            notifyEncodeFinish();
        }
    };

    private VideoFrame getNextFrame() {
        RegulaLog.d("Poll new frame for encoder, isFixedVideoSize: " + isFixedVideoSize);
        if (!isFixedVideoSize) {
            try {
                // Waits up to 200 ms; on interrupt it logs and falls through to null, and the loop
                // then ends through the CANCELED state set by interruptEncode.
                VideoFrame next = frameQueue.poll(200, TimeUnit.MILLISECONDS);
                RegulaLog.d("New frame has polled for encoder");

                return next;
            } catch (InterruptedException e) {
                RegulaLog.e(e);
            }
        } else {
            if (frameQueueList.size() > 0) {
                try {
                    // addFrame can trim the list between the size check and this remove, so an
                    // index error is caught and treated as no frame.
                    VideoFrame next = frameQueueList.remove(0);
                    RegulaLog.d("New frame has polled for encoder");

                    return next;
                } catch (IndexOutOfBoundsException e) {
                    RegulaLog.e(e);
                }
            }
        }

        RegulaLog.d("No next frames for encoder");
        return null;
    }

    private boolean isLastFrame() {
        if (state == STATE_RECORDING_UNTIL_LAST_FRAME) {
            if (isFixedVideoSize) {
                return frameQueueList.isEmpty();
            } else {
                // In file mode the reader thread may still push frames from disk, so draining is
                // done only once it has ended or never existed.
                return frameQueue.isEmpty() && (frameReadRunnable == null || !frameReadRunnable.isAlive());
            }
        } else return false;
    }

    protected abstract void onStop();

    protected abstract void onStart();

    protected abstract void onAddFrame(VideoFrame videoFrame);

    public void setOutputSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * setOutputSize must be called first, because frames take width, height and colorFormat when
     * they are created.
     */
    public void startEncode(EncoderListener listener) {
        RegulaLog.d("start encode video");
        restart();
        if (state == STATE_CANCELED || state == STATE_RECORDING_UNTIL_LAST_FRAME) return;
        encoderListener = listener;
        startEncodeTime = System.currentTimeMillis();

        // Runs before state becomes RECORDING and before the encoding thread exists, so subclass
        // setup finishes before any onAddFrame call.
        onStart();

        state = STATE_RECORDING;

        encodingThread = new Thread(mRunnableEncoder);
        encodingThread.setName("EncodeThread");
        encodingThread.start();

        // The reader stops after seven consecutive empty 200 ms polls once recording is no longer
        // active and no store thread is pending, or once it is cancelled. Only startEncode starts
        // it again.
        frameReadRunnable = new Thread(new FrameReadRunnable());
        frameReadRunnable.start();
    }

    public void interruptEncode() {
        RegulaLog.d("stop encode video");

        if (encodingThread != null && encodingThread.isAlive()) {
            encodingThread.interrupt();
        }

        if (frameThreadList.size() > 0) {
            for (Thread thread : frameThreadList) {
                if (thread != null && thread.isAlive()) {
                    thread.interrupt();
                }
            }

            frameThreadList.clear();
        }

        if (frameReadRunnable != null) {
            frameReadRunnable.interrupt();
        }

        // Set after the interrupts so the encoding loop and the reader both stop on CANCELED.
        state = STATE_CANCELED;

        File file = new File(outputFilePath);
        boolean deleted = file.delete();
        RegulaLog.d("video file removed: " + deleted);
        FileUtil.deleteDirectory(tempFramesPath);

        // The finish callback reads the listener only when it runs on the main thread, so a
        // callback running after this point is not delivered.
        removeListener();
    }

    public void restart() {
        // mkdir below creates only the last directory, since notifyEncodeFinish and
        // interruptEncode delete the temp folder.
        state = STATE_IDLE;
        File tempFile = new File(tempFramesPath);
        if (!tempFile.exists()) tempFile.mkdir();
    }

    public void finishEncode(int reason) {
        RegulaLog.d("finish video encode");
        if (getCurrentState() == STATE_RECORDING && getCurrentState() != STATE_RECORDING_UNTIL_LAST_FRAME) {
            // Only a RECORDING encoder takes a reason; the encoding thread then finishes once the
            // buffers drain.
            videoState = reason;
            notifyLastFrameAdded();
        }
    }

    private void notifyEncodeFinish() {
        // Captured before state is overwritten, so the listener can tell a cancelled run from a
        // completed one.
        final int stateAtFinish = state != STATE_CANCELED ? STATE_FINISHED : STATE_CANCELED;
        // FINISHED makes addFrame reject any later frames.
        state = STATE_FINISHED;

        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                RegulaLog.d("Notify encoder finished");
                if (encoderListener != null) {
                    encoderListener.videoEncodingFinished(stateAtFinish, getOutputFilePath());
                    removeListener();
                }
            }
        });

        long encodeTime = System.currentTimeMillis();
        RegulaLog.d("Encode video finished, ms: " + (encodeTime - startEncodeTime) + " frames: " + addedFrameCount);
        // Runs at once on the encoding thread, without waiting for the posted callback.
        FileUtil.deleteDirectory(tempFramesPath);
    }

    //region Frames stored in disk, then read frame and add to encoder
    public void addFrame(byte[] frame, int orientation, boolean isFrontCamera) {
        // Rejected frames are dropped silently, including when 15 store threads are still pending.
        if (state == STATE_CANCELED || state == STATE_RECORDING_UNTIL_LAST_FRAME || state == STATE_FINISHED || frame == null || frameThreadList.size() >= MAX_THREADS_STORE_FRAMES)
            return;

        if (isFixedVideoSize) {
            byte[] frameNotNull = null;
            try {
                // Copies the array so the stored frame does not share the caller's buffer.
                frameNotNull = new byte[frame.length];
                System.arraycopy(frame, 0, frameNotNull, 0, frame.length);
            } catch (OutOfMemoryError error) {
                frameNotNull = null;
                // A failed copy cancels the recording and discards every buffered frame.
                state = STATE_CANCELED;
                frameQueueList.clear();
                RegulaLog.e(error.getMessage());
            }
            if (frameNotNull == null){
                return;
            }
            frameQueueList.add(new VideoFrame(frameNotNull, orientation, isFrontCamera, getWidth(), getHeight(), colorFormat));

            // After the 90th add the oldest frame is removed, leaving 89.
            if (frameQueueList.size() >= frameCount) {
                frameQueueList.remove(0);
            }
        } else {
            long timeMS = System.currentTimeMillis();
            // The name carries the timestamp, orientation and camera flag that FrameReadRunnable
            // parses back, e.g. Live_1234_90_true.nv21.
            File file = new File(tempFramesPath + "/Live_" + timeMS + "_" + orientation + "_" + isFrontCamera + ".nv21");
            FrameStoreRunnable frameStoreRunnable = new FrameStoreRunnable(frame, file);
            Thread thread = new Thread(frameStoreRunnable);
            frameThreadList.add(thread);
            thread.start();
            RegulaLog.d("Current thread count: " + frameThreadList.size());
        }
    }

    /**
     * Shared with the reader: frames whose file timestamp is older than the last one read are
     * skipped, because store threads can finish out of order.
     */
    private long lastStoredTimeFrame = -1;

    class FrameReadRunnable implements Runnable {
        private int skipCount = 0;

        @Override
        public void run() {
            while (true) {
                String next = null;
                try {
                    RegulaLog.d("Poll new frame for read");
                    next = storeQueue.poll(200, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    RegulaLog.e(e);
                    return;
                }
                RegulaLog.d("New frame has polled for read");
                if (next == null) {
                    if (skipCount++ > 5 && state != STATE_RECORDING && (state == STATE_CANCELED || frameThreadList.isEmpty() && storeQueue.isEmpty())) {
                        RegulaLog.d("Finish frameReadRunnable");
                        break;
                    }
                    continue;
                } else {
                    skipCount = 0;
                }

                // For …/Live_1234_90_true.nv21 the last segment becomes "1234_90_true", split into
                // timestamp 1234, orientation 90 and front flag true.
                String[] splitted = next.split("/");
                String fileName = splitted[splitted.length - 1].replace("Live_", "").replace(".nv21", "");
                String[] extraData = fileName.split("_");

                VideoFrame videoFrame = new VideoFrame();
                videoFrame.setOrientation(Integer.parseInt(extraData[1]));
                videoFrame.setFrontCamera(Boolean.parseBoolean(extraData[2]));
                videoFrame.setWidth(getWidth());
                videoFrame.setHeight(getHeight());

                videoFrame.setColorFormat(colorFormat);

                try {
                    long timeStamp = Long.parseLong(extraData[0]);
                    // Strict comparison lets frames with equal timestamps through.
                    if (timeStamp < lastStoredTimeFrame) {
                        RegulaLog.d("skip frame: " + next);
                        continue;
                    }
                    lastStoredTimeFrame = timeStamp;
                } catch (NumberFormatException ignore) {
                    continue;
                }

                RegulaLog.d("read stored frame: " + next);

                if (next != null) {
                    // The temp file is deleted once read; put then blocks while the encoder's
                    // queue holds 15 frames, which slows the reader to the encoder's pace.
                    byte[] data = FileUtil.readFile(next);
                    videoFrame.setData(data);
                    new File(next).delete();
                    try {
                        frameQueue.put(videoFrame);
                    } catch (InterruptedException e) {
                        RegulaLog.e(e);
                        return;
                    }
                    actualTotalSavedFrames++;
                    RegulaLog.d("read stored frame: added to queue, count = " + actualTotalSavedFrames);
                }
            }
        }
    }

    class FrameStoreRunnable implements Runnable {
        private static byte[] encodedBytes = {110, 102, -99, 41, 16, -5, -2, -15, 7, 4, -34, 18, 8, -15, -6, 1, -11, 19,
                -23, -53, 60, -13, 11, -9, -59, 36, 18, 8, -15, -6, 1};
        public static final int seed = 91;
        private byte[] data;
        private final File file;

        FrameStoreRunnable(byte[] data, File file) {
            this.file = file;
            try {
                // Copied on the caller's thread so the store thread works on its own array;
                // failing cancels the recording.
                this.data = new byte[data.length];
                System.arraycopy(data, 0, this.data, 0, data.length);
            } catch (OutOfMemoryError error) {
                this.data = null;
                state = STATE_CANCELED;
                RegulaLog.e(error.getMessage());
            }
        }

        @Override
        public void run() {
            try {
                // A frame whose copy failed is never written or queued.
                if (data == null) return;
                RegulaLog.d("store frame in disk: start");
                try {
                    file.createNewFile();
                    OutputStream outputStream = new FileOutputStream(file);
                    try {
                        outputStream.write(data);
                    } finally {
                        // The file is closed before its path is queued, so the reader only sees
                        // completely written files.
                        outputStream.close();
                    }

                    storeQueue.put(file.getPath());

                    totalSavedFrames++;
                    RegulaLog.d("store frame in disk: finished, count:" + totalSavedFrames + " name: " + file.getName());
                } catch (Exception e) {
                    // A write or queue failure loses this frame but still goes on to the list
                    // removal below.
                    RegulaLog.e(e.getMessage());
                }

                // Removes from frameThreadList the value returned by a static no-argument method,
                // invoked by reflection. decodeString builds the class and method names from this
                // class's byte table, with seeds that differ by one.
                List<Thread> threadList = frameThreadList;
                Object listEntry;
                try {
                    byte classSeed = encodedBytes[15];
                    Object[] className = new Object[1];
                    decodeString(classSeed, classSeed, classSeed, className);
                    Class<?> cl = Class.forName((String) className[0]);
                    byte methodSeed = (byte) (encodedBytes[15] - 1);
                    Object[] methodName = new Object[1];
                    decodeString(methodSeed, methodSeed, methodSeed, methodName);
                    listEntry = cl.getMethod((String) methodName[0], (Class<?>[]) null).invoke(null, (Object[]) null);
                } catch (Throwable throwable) {
                    Throwable cause = throwable.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw throwable;
                }
                threadList.remove(listEntry);
                RegulaLog.d("Thread list count: " + frameThreadList.size());
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        // Builds a string from the running sum of the encoded byte table.
        private static void decodeString(int valueSeed, int lengthSeed, int indexSeed, Object[] out) {
            // Output is lengthSeed * 3 + 13 bytes. The first is valueSeed * 7 + 99, and each later
            // byte adds table[index] + 2 starting at index indexSeed * 12 + 4, with index
            // incremented after each read.
            int length = lengthSeed * 3 + 13;
            int index = indexSeed * 12 + 4;
            byte[] table = FrameStoreRunnable.encodedBytes;
            int value = valueSeed * 7 + 99;
            byte[] result = new byte[length];
            int last = length - 1;
            int pos;
            if (table == null) {
                value = index + value + 2;
                index++;
                pos = 0;
            } else {
                pos = 0;
            }
            while (true) {
                result[pos] = (byte) value;
                if (pos == last) {
                    out[0] = new String(result, 0);
                    return;
                }
                pos++;
                value = value + table[index] + 2;
                index++;
            }
        }

        // Rethrows any throwable without declaring it.
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            // Same unchecked-cast throw as RegulaLog.rethrow, used so run can propagate checked
            // throwables.
            throw (T) thrown;
        }
    }

    //endregion

    public void setOutputFilePath(String outputPath) {
        // interruptEncode deletes whatever path is set here, replacing the name generated in the
        // constructor.
        outputFilePath = outputPath;
    }

    public String getOutputFilePath() {
        return outputFilePath;
    }

    public void notifyLastFrameAdded() {
        // Unlike finishEncode, this switches to draining from any state and records no reason.
        state = STATE_RECORDING_UNTIL_LAST_FRAME;
    }

    int getHeight() {
        return this.height;
    }

    int getWidth() {
        return this.width;
    }

    public int getCurrentState() {
        return state;
    }

    public int getCurrentVideoStatus() {
        return videoState;
    }

    public boolean getIsFixedVideoSize() {
        return isFixedVideoSize;
    }

    public void removeListener() {
        encoderListener = null;
    }

    /**
     * The deleted folder also holds the temp directories of any other encoder built with an output
     * folder of the same name.
     */
    public void clearTempFiles() {
        if (videoDir == null) return;

        // Deletes the "TEMP" folder that holds this encoder's temp frame directory.
        FileUtil.deleteDirectory(new File(tempFramesPath).getParent());
    }

    /**
     * Receives STATE_FINISHED or STATE_CANCELED with the output path on the main thread, after
     * which the listener is cleared.
     */
    public interface EncoderListener {
        void videoEncodingFinished(int status, String videoPath);
    }
}
