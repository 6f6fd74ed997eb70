/*
 * Sends commands and recognition requests to the native core through CoreWrapper and turns its
 * JSON answers into callbacks. Recognitions go through process, which lets only one run at a time
 * through the inProcess flag, runs the core call on the single worker thread, and posts the
 * outcome to the main thread, where deliver merges it into DocumentReader's shared results.
 * Database preparation and TCC parameters also run on that worker thread and answer through their
 * own callbacks on the main thread. Session, page and deinit commands run at once on the caller's
 * thread, and their answers are ignored.
 */
package com.ralnevio.documentreader.api;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.completions.IDocumentReaderCompletion;
import com.ralnevio.documentreader.api.completions.ITccParamsCompletion;
import com.ralnevio.documentreader.api.errors.DocumentReaderException;
import com.ralnevio.documentreader.api.params.CoreProcessParams;
import com.ralnevio.documentreader.api.params.ImageInputParam;
import com.ralnevio.documentreader.api.params.InitParam;
import com.ralnevio.documentreader.api.params.ProcessParam;
import com.ralnevio.documentreader.api.results.DocumentReaderResults;
import com.ralnevio.documentreader.api.params.rfid.TccParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs the reader's commands on the core, one at a time on a background thread, and reports each
 * answer on the main thread. Recognition modes: 12101 a video frame, 12104 a still image.
 */
class CoreExecutor {
    static final int CMD_INIT = 12100;
    static final int CMD_NEW_SESSION = 12102;
    static final int CMD_NEW_PAGE = 12103;
    static final int CMD_PREPARE_DATABASE = 12105;
    static final int CMD_SET_TCC_PARAMS = 12106;
    static final int CMD_DEINIT = 12107;
    static final int CMD_UPDATE_DATABASE = 12108;

    /** ImageInputParam type of raw RGBA pixels taken from a Bitmap */
    static final int IMAGE_TYPE_BITMAP = 254;

    /**
     * One worker thread, so the work queued by process, prepareDatabase and setTccParams runs
     * strictly in submission order and never overlaps.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Set when process accepts a recognition and cleared on the main thread just before its
     * completion is called.
     */
    private final AtomicBoolean inProcess = new AtomicBoolean();

    /**
     * Answer of prepareDatabase, called on the main thread; both flags are false when the core
     * gave no readable answer.
     */
    interface PrepareDatabaseCallback {
        void onPrepared(boolean isPrepared, boolean updateRequired);
    }

    /**
     * Stays true until the main thread has taken the answer, not just until the core returns.
     */
    boolean isInProcess() {
        return inProcess.get();
    }

    /**
     * Session and page commands pass the process parameters' core JSON; like deinit, they run on
     * the caller's thread rather than on the executor.
     */
    void startNewSession(ProcessParam processParam) {
        runCommand(CMD_NEW_SESSION, processParam.getCoreJson());
    }

    void startNewPage(ProcessParam processParam) {
        runCommand(CMD_NEW_PAGE, processParam.getCoreJson());
    }

    void deinit() {
        runCommand(CMD_DEINIT, null);
    }

    /**
     * A command whose answer nobody waits for; it runs on the calling thread.
     */
    private void runCommand(int command, String params) {
        CoreWrapper wrapper = CoreWrapper.getInstance();
        // Without a core instance the command is dropped with nothing logged.
        if (wrapper == null) {
            return;
        }
        try {
            wrapper.Process(command, null, params);
        } catch (Exception e) {
            RegulaLog.d(e);
        }
    }

    /**
     * The pixels are copied on the caller's thread before the busy check, so later changes to the
     * bitmap do not reach the core; false means another recognition was running and the completion
     * has already had action 3.
     */
    boolean recognizeBitmap(int mode, Bitmap bitmap, ImageInputParam imageInputParam, IDocumentReaderCompletion completion) {
        byte[] pixels = getPixels(bitmap);
        return process(completion, () -> CoreWrapper.getInstance().Process(mode, pixels, requestParams(imageInputParam, null)));
    }

    /**
     * An encoded image file (JPEG, PNG, ...): the core decodes it.
     */
    boolean recognizeBinaryData(byte[] image, IDocumentReaderCompletion completion) {
        // NO_WRAP keeps the Base64 text on one line; it goes in the JSON request as the initial
        // image, with no frame bytes.
        String encoded = Base64.encodeToString(image, Base64.NO_WRAP);
        return process(completion, () -> CoreWrapper.getInstance().Process(12104, null, requestParams(null, encoded)));
    }

    boolean recognizeImages(Bitmap[] bitmaps, IDocumentReaderCompletion completion) {
        // Each bitmap becomes one page with its array index as pageIndex; light, exposure, iso and
        // exposureTime stay 0.
        CoreImageData[] images = new CoreImageData[bitmaps.length];
        for (int i = 0; i < bitmaps.length; i++) {
            images[i] = new CoreImageData();
            images[i].imgBytes = getPixels(bitmaps[i]);
            images[i].width = bitmaps[i].getWidth();
            images[i].height = bitmaps[i].getHeight();
            images[i].type = IMAGE_TYPE_BITMAP;
            images[i].pageIndex = i;
        }
        return recognizeCoreImageData(12104, images, null, completion);
    }

    /**
     * The frame array is not copied and is read later on the worker thread, so the caller must not
     * reuse it until the completion runs.
     */
    boolean recognizeFrame(byte[] frame, ImageInputParam imageInputParam, IDocumentReaderCompletion completion) {
        return process(completion, () -> CoreWrapper.getInstance().Process(12101, frame, requestParams(imageInputParam, null)));
    }

    boolean recognizeCoreImageData(int mode, CoreImageData[] images, ImageInputParam imageInputParam, IDocumentReaderCompletion completion) {
        return process(completion, () -> CoreWrapper.getInstance().Process(mode, images, requestParams(imageInputParam, null), null));
    }

    void prepareDatabase(InitParam initParam, PrepareDatabaseCallback callback) {
        // Built here so that a failure reaches the caller at once.
        String params = initParam.toJson();
        executor.execute(() -> {
            JSONObject answer = runForAnswer(CMD_PREPARE_DATABASE, params);
            // optBoolean gives false for absent keys, so a null or partial answer counts as not
            // prepared and needing no update.
            boolean prepared = answer != null && answer.optBoolean("prepared");
            boolean updateRequired = answer != null && answer.optBoolean("updateRequired");
            post(() -> callback.onPrepared(prepared, updateRequired));
        });
    }

    void setTccParams(TccParams tccParams, ITccParamsCompletion completion) {
        String params = tccParams.toJson();
        executor.execute(() -> {
            JSONObject answer = runForAnswer(CMD_SET_TCC_PARAMS, params);
            // Only an explicit true "status" counts as success; otherwise the error carries the
            // core's code and message when the core sent them.
            boolean success = answer != null && answer.optBoolean("status");
            DocumentReaderException error = success ? null : coreError(answer, "TCC params were not accepted");
            post(() -> completion.onSetTccParamsCompleted(success, error));
        });
    }

    /**
     * The core's answer as JSON, or null when there is none or it cannot be read.
     */
    static JSONObject runForAnswer(int command, String params) {
        try {
            String answer = CoreWrapper.getInstance().Process(command, null, params);
            // A null answer gives null; text that is not JSON throws, is caught below and also
            // gives null.
            return answer == null ? null : new JSONObject(answer);
        } catch (Exception e) {
            RegulaLog.d(e);
            return null;
        }
    }

    /**
     * The error the core reported in its answer ("errorCode", "message"), or the fallback text.
     */
    static DocumentReaderException coreError(JSONObject answer, String fallback) {
        if (answer == null) {
            return new DocumentReaderException(1, fallback);
        }
        // Example: {"errorCode":5} gives code 5 with the fallback text; a missing errorCode falls
        // back to 1, as does a null answer.
        return new DocumentReaderException(answer.optInt("errorCode", 1), answer.optString("message", fallback));
    }

    /**
     * Work that process runs on the worker thread; whatever it throws is reported as action 3.
     */
    interface CoreCall {
        String call() throws Exception;
    }

    /**
     * Starts a recognition unless one is running. The answer updates the reader's results; the
     * completion gets 1 when the core finished the document, 0 when it wants more frames, 3 on an
     * error.
     */
    private boolean process(IDocumentReaderCompletion completion, CoreCall call) {
        // The check and the set are one atomic step, so two callers on different threads cannot
        // both start; the refused one gets action 3 at once on its own thread, and nothing is
        // queued.
        if (!inProcess.compareAndSet(false, true)) {
            completion.onCompleted(3, null, new DocumentReaderException("Recognition already in process"));
            return false;
        }
        executor.execute(() -> {
            String answer = null;
            Exception failure = null;
            try {
                answer = call.call();
            } catch (Exception e) {
                RegulaLog.d(e);
                failure = e;
            }
            // Copied into effectively final locals so that the posted lambda can capture them.
            String result = answer;
            Exception error = failure;
            post(() -> {
                // Cleared before deliver, so a completion that starts the next recognition at once
                // is not refused.
                inProcess.set(false);
                deliver(result, error, completion);
            });
        });
        return true;
    }

    private void deliver(String answer, Exception failure, IDocumentReaderCompletion completion) {
        if (failure != null) {
            completion.onCompleted(3, null, new DocumentReaderException(failure));
            return;
        }
        JSONObject json;
        try {
            json = answer == null ? null : new JSONObject(answer);
        } catch (JSONException e) {
            json = null;
        }
        // A core error shows as a nonzero errorCode; an answer without errorCode counts as 0 and
        // goes on to the results.
        if (json == null || json.optInt("errorCode") != 0) {
            completion.onCompleted(3, null, coreError(json, "Processed core data cannot be read"));
            return;
        }
        DocumentReader reader = DocumentReader.Instance();
        // The results object is created once and afterwards updated in place, so every completion
        // gets the reader's one shared object.
        if (reader.documentReaderResults == null) {
            reader.documentReaderResults = new DocumentReaderResults();
        }
        reader.documentReaderResults.update(answer);
        // A missing processingFinished counts as finished. Example:
        // {"errorCode":0,"processingFinished":false} gives action 0 with the updated results.
        completion.onCompleted(json.optBoolean("processingFinished", true) ? 1 : 0, reader.documentReaderResults, null);
    }

    private static String requestParams(ImageInputParam imageInputParam, String initialImage) {
        DocumentReader reader = DocumentReader.Instance();
        // Called inside the core call, so it reads the reader's parameters when the worker thread
        // runs the request, not when the request was made.
        return CoreProcessParams.getCoreProcessParams(imageInputParam, reader.processParams(), reader.functionality(), initialImage);
    }

    private static byte[] getPixels(Bitmap bitmap) {
        // rowBytes times height covers the whole bitmap: a 100×50 ARGB_8888 bitmap has 400 bytes a
        // row and 20000 in all, in the bitmap's own pixel format.
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getRowBytes() * bitmap.getHeight());
        bitmap.copyPixelsToBuffer(buffer);
        return buffer.array();
    }

    private static void post(Runnable runnable) {
        // Every post goes to the main looper's queue, so the callbacks run in the order they were
        // posted.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
