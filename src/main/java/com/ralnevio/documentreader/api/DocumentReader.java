package com.ralnevio.documentreader.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.nfc.tech.IsoDep;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.ralnevio.common.CameraPermissionsActivity;
import com.ralnevio.common.utils.FileUtil;
import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.completions.IDocumentReaderCompletion;
import com.ralnevio.documentreader.api.completions.IDocumentReaderInitCompletion;
import com.ralnevio.documentreader.api.completions.IDocumentReaderPrepareCompletion;
import com.ralnevio.documentreader.api.completions.IRfidNotificationCompletion;
import com.ralnevio.documentreader.api.completions.IRfidReaderRequest;
import com.ralnevio.documentreader.api.completions.ITccParamsCompletion;
import com.ralnevio.documentreader.api.completions.IVideoEncoderCompletion;
import com.ralnevio.documentreader.api.errors.DocumentReaderException;
import com.ralnevio.documentreader.api.helpers.DocumentReaderValidator;
import com.ralnevio.documentreader.api.internal.core.CoreScenarioUtil;
import com.ralnevio.documentreader.api.nfc.IUniversalNfcTag;
import com.ralnevio.documentreader.api.nfc.IsoDepTag;
import com.ralnevio.documentreader.api.params.BaseDocReaderConfig;
import com.ralnevio.documentreader.api.params.Device7310Config;
import com.ralnevio.documentreader.api.params.DocReaderConfig;
import com.ralnevio.documentreader.api.params.Functionality;
import com.ralnevio.documentreader.api.params.ImageInputParam;
import com.ralnevio.documentreader.api.params.InitParam;
import com.ralnevio.documentreader.api.params.ParamsCustomization;
import com.ralnevio.documentreader.api.params.ProcessParam;
import com.ralnevio.documentreader.api.params.RfidScenario;
import com.ralnevio.documentreader.api.params.rfid.PKDCertificate;
import com.ralnevio.documentreader.api.params.rfid.TccParams;
import com.ralnevio.documentreader.api.results.DocReaderVersion;
import com.ralnevio.documentreader.api.results.DocumentReaderResults;
import com.ralnevio.documentreader.api.results.DocumentReaderScenario;
import com.ralnevio.documentreader.api.utils.Common;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Singleton facade over the core executor and the native wrapper. It holds the session results,
 * the registered completions and the config objects returned by the accessors.
 */
public final class DocumentReader {

    private static DocumentReader mInstance;

    private final Object mutex = new Object();
    private final CoreExecutor coreExecutor = new CoreExecutor();

    String applicationPath;
    String storagePath;
    String savedScenario;
    String processingVideoPath;

    private AsyncTask<Void, Object, Void> initializationTask;
    private AsyncTask<Void, Object, DbDownloadTask.DbDownloadTaskResult> dbDownloadTask;
    private AsyncTask<Object, Object, Map<String, Object>> rfidReadingTask;

    public DocReaderVersion version;

    private boolean isShowing;
    private boolean isReading;

    DocumentReaderResults documentReaderResults = new DocumentReaderResults();
    IDocumentReaderCompletion documentReaderCompletion;
    UniversalDataTransceiver universalDataTransceiver;
    IRfidNotificationCompletion rfidNotifications;

    UUID videoCaptureSessionGuid;

    WeakReference<IVideoEncoderCompletion> videoEncoderCompletion;

    /**
     * List of available scenarios
     */
    public List<DocumentReaderScenario> availableScenarios = new ArrayList<>();

    private Functionality functionalityInstance = new Functionality();
    private ParamsCustomization customizationInstance = new ParamsCustomization();
    private ProcessParam processParamInstance = new ProcessParam();
    private RfidScenario rfidScenarioInstance = new RfidScenario();

    InitializationResponse initializationResponse = new InitializationResponse();
    License license = new License();

    /**
     * The instance is created lazily on first use. deinitializeReader resets its state but keeps
     * the same instance.
     */
    public static DocumentReader Instance() {
        if(mInstance == null) {
            mInstance = new DocumentReader();
        }
        return mInstance;
    }

    /**
     * The constructor is protected so callers obtain the reader through Instance().
     */
    protected DocumentReader() {
    }

    /**
     * Parameters for process.
     */
    public ProcessParam processParams() {
        return processParamInstance;
    }

    /**
     * License license object
     */
    public License license() {
        return license;
    }

    /**
     * Parameters for visual changes in UI.
     */
    public ParamsCustomization customization() {
        return customizationInstance;
    }

    /**
     * Parameters for functionality generic of this api
     */
    public Functionality functionality() {
        return functionalityInstance;
    }

    /**
     * Parameters for RFID reading
     */
    public RfidScenario rfidScenario() {
        return rfidScenarioInstance;
    }

    /**
     * Check if Document Reader was initialized successfully
     *
     * @return true, if Document Reader was initialized successfully
     */
    @Deprecated
    public boolean getDocumentReaderIsReady() {
        return isReady();
    }

    /**
     * Check if Document Reader was initialized and prepared for work
     *
     * @return true, if Document Reader was initialized successfully and prepared
     */
    public boolean isReady() {
        // Both conditions are needed, because prepareDatabase or runAutoUpdate can create the
        // wrapper without a completed initialization.
        return CoreWrapper.getInstance() != null && initializationResponse.isStatus();
    }

    /**
     * Get result string after initialization
     *
     * @return result string after initialization
     */
    @Deprecated
    public String getDocumentReaderStatus() {
        return getStatus();
    }

    /**
     * Get result string after initialization
     *
     * @return result string after initialization
     */
    public String getStatus() {
        // A failed initialization reports this fixed text, not its stored message.
        if (!isReady())
            return "Not initialized";
        return initializationResponse.getMessage();
    }

    /**
     * Check if RFID reading is available: RFID must be initialized, licensed and an NFC channel must be present
     *
     * @return Return true if RFID feature available for use
     */
    public boolean isRFIDAvailableForUse() {
        // An NFC channel means either native NFC or the BT device API.
        return initializationResponse.isRfidAvailable() &&
                license.isRfidAvailable() &&
                (SharedObject.isNativeNfcAvailable || Instance().functionality().isBTDeviceApiPresent());
    }

    /**
     * Check if authenticator feature available for use. Requires scenarios and the BT device API,
     * plus either RFID availability or a scenario with UV torch
     *
     * @return Return true if Authenticator feature available for use
     */
    public boolean isAuthenticatorAvailableForUse() {
        // Scenarios and the BT device API are required before RFID or UV torch is considered.
        if (!(CoreScenarioUtil.isScenariosExist() &&
                functionality().isBTDeviceApiPresent())) {
            return false;
        }
        if (this.isRFIDAvailableForUse()) {
            return true;
        }

        return CoreScenarioUtil.hasAnyScenarioWithUvTorch();
    }

    /**
     * Initializing Document Reader. Method provide initializing of DocumentReader with basic functionality.
     * The Service(and packaged database with it) would be initialized asynchronously in the background.
     *
     * @param context    Application context. Check that the context is not null,
     *                   otherwise the callback function will be invoked with an error
     * @param device7310Config the configuration object
     * @param completion callback to notify the UI about the success result.
     */
    public void initializeReader(Context context, Device7310Config device7310Config, IDocumentReaderInitCompletion completion) {
        initializeDocumentReader(context, device7310Config, completion);
    }

    /**
     * Initializing Document Reader. Method provide initializing of DocumentReader with basic functionality.
     * The Service(and packaged database with it) would be initialized asynchronously in the background.
     *
     * @param context    Application context. Check that the context is not null,
     *                   otherwise the callback function will be invoked with an error
     * @param docReaderConfig the configuration object
     * @param completion callback to notify the UI about the success result.
     */
    public void initializeReader(Context context, DocReaderConfig docReaderConfig, IDocumentReaderInitCompletion completion) {
        initializeDocumentReader(context, docReaderConfig, completion);
    }

    /**
     * @deprecated
     * Initializing Document Reader with license content only.
     *
     * @param context    Application context. Check that the context is not null,
     *                   otherwise the callback function will be invoked with an error
     * @param licenseData  content of license file
     * @param completion callback to notify the UI about the success result.
     */
    @Deprecated
    public void initializeReader(Context context, byte[] licenseData, IDocumentReaderInitCompletion completion) {
        initializeReader(context, new DocReaderConfig(licenseData, null), completion);
    }

    /**
     * @deprecated
     * Initializing Document Reader with license and database content.
     *
     * @param context    Application context. Check that the context is not null,
     *                   otherwise the callback function will be invoked with an error
     * @param licenseData  content of license file
     * @param databaseData  content of DB(db.dat) file
     * @param completion callback to notify the UI about the success result.
     */
    @Deprecated
    public void initializeReader(Context context, byte[] licenseData, byte[] databaseData,
                                 IDocumentReaderInitCompletion completion) {
        initializeReader(context, new DocReaderConfig(licenseData, databaseData), completion);
    }

    /**
     * Create and push new session for documents processing. You can try to use this method in order to refresh the inner session state of the SDK
     * <p>
     * Note: UI doesn't clean here!!!
     */
    public void startNewSession() {
        // When not ready this only logs, and the previous results and session id stay as they
        // were.
        if (!isReady()) {
            RegulaLog.d("Start new session failed: DocumentReader not init");
            return;
        }

        // The session id and the results are reset together under the mutex. The results are
        // cleared in place, and recreated only if they are null.
        synchronized (mutex) {
            videoCaptureSessionGuid = UUID.randomUUID();
            if (documentReaderResults != null) {
                documentReaderResults.clear();
            }
            else {
                documentReaderResults = new DocumentReaderResults();
            }

            // The session id is copied into the results only when processing video is recorded.
            if(ProxyFunctionality.doRecordProcessingVideo()) {
                documentReaderResults.videoCaptureSessionId = videoCaptureSessionGuid.toString();
            }
            RegulaLog.d("Start new session, results cleared");
        }

        // The core session is started after the local reset and outside the lock.
        coreExecutor.startNewSession(processParams());
    }

    /**
     * Start scanner for next page. Please use this method and not startNewSession() for multipage processing scenario.
     */
    public void startNewPage() {
        if (!isReady()) {
            RegulaLog.d("Start new page failed: DocumentReader not init");
            return;
        }

        coreExecutor.startNewPage(processParams());
    }

    /**
     * The main method for processing a specific image. Process a single document photo.
     *
     * @param bitmap     A document image. Check that the image is not null, otherwise the callback function will be invoked with an error
     * @param completion callback to notify the UI about the success result.
     */
    public void recognizeImage(Bitmap bitmap, IDocumentReaderCompletion completion) {
        if (!DocumentReaderValidator.performProcessingInputCheck(completion, bitmap)) {
            return;
        }

        // The bitmap's own size is used, so a 1920x1080 bitmap gives a param with width 1920 and
        // height 1080. The overload called here then checks for busy and starts a new session.
        recognizeImage(bitmap, new ImageInputParam(bitmap.getWidth(), bitmap.getHeight(), 254), completion);
    }

    /**
     * The main method for processing a specific image. Process a single document photo.
     *
     * @param bitmap     A document image. Check that the image is not null, otherwise the callback function will be invoked with an error
     * @param imageInputParam input params for image
     * @param completion callback to notify the UI about the success result.
     */
    public void recognizeImage(Bitmap bitmap, ImageInputParam imageInputParam, IDocumentReaderCompletion completion) {
        // The checks short-circuit, so invalid input is rejected before
        // performRecognizeImageInputCheck can reset the session.
        if (!DocumentReaderValidator.performProcessingInputCheck(completion, bitmap, imageInputParam)
                || !performRecognizeImageInputCheck(completion)) {
            return;
        }

        // recognizeImageFrame for CoreImageData uses the same mode value, while the frame methods
        // use 12101.
        coreExecutor.recognizeBitmap(12104, bitmap, imageInputParam, completion);
    }

    /**
     * The main method for processing a byte array of image
     *
     * @param image      A document image. Check that the image is not null, otherwise the callback function will be invoked with an error
     * @param completion callback to notify the UI about the success result.
     */
    public void recognizeImage(byte[] image, IDocumentReaderCompletion completion) {
        if (!DocumentReaderValidator.performProcessingInputCheck(completion, image)
                || !performRecognizeImageInputCheck(completion)) {
            return;
        }

        coreExecutor.recognizeBinaryData(image, completion);
    }

    /**
     * The main method for processing several document images.
     *
     * @param bitmaps    An array of document images. Check that the image is not null, otherwise the callback function will be invoked with an error
     * @param completion callback to notify the UI about the success result.
     */
    public void recognizeImages(Bitmap[] bitmaps, IDocumentReaderCompletion completion) {
        if (!DocumentReaderValidator.performProcessingInputCheck(completion, bitmaps)
                || !performRecognizeImageInputCheck(completion)) {
            return;
        }
        coreExecutor.recognizeImages(bitmaps, completion);
    }

    /**
     * Process a single document photo. Opens manual crop when the result requires it and manual crop is available.
     *
     * @param context  Application context. Check that the context is not null, otherwise the callback function will be invoked with an error
     * @param bitmap   A document image. Check that the image is not null, otherwise the callback function will be invoked with an error
     * @param completion callback to notify the UI about the success result.
     */
    public void recognizeImage(Context context, Bitmap bitmap, IDocumentReaderCompletion completion) {
        if (!DocumentReaderValidator.performProcessingInputCheck(completion, bitmap)) {
            return;
        }

        // For status 1 with manual crop available, the original completion is handed to
        // startManualCrop and not called here.
        recognizeImage(bitmap, (status, results, error) -> {
            if (status == 1 &&
                    Instance().processParams().isManualCropAvailable()) {
                startManualCrop(context, completion);
            } else {
                completion.onCompleted(status, results, error);
            }
        });
    }

    /**
     * Simple recognition of one frame
     *
     * @param bitmap   document image
     * @param params   input params for image
     * @param completion callback to notify the UI about the success result
     * @return the result reported by the core executor
     */
    public boolean recognizeImageFrame(Bitmap bitmap, ImageInputParam params, IDocumentReaderCompletion completion) {
        // Unlike recognizeImage, this neither checks isInProcess nor starts a new session. It
        // returns false when the input is rejected.
        if (!DocumentReaderValidator.performProcessingInputCheck(completion, bitmap, params)) {
            return false;
        }

        return coreExecutor.recognizeBitmap(12101, bitmap, params, completion);
    }

    /**
     * Simple recognition of one frame
     *
     * @param buffer A document image. Check that the image is not null, otherwise the callback function will be invoked with an error
     * @param params params of the input buffer
     * @param completion callback to notify the UI about the success result
     */
    public void recognizeVideoFrame(byte[] buffer, ImageInputParam params, IDocumentReaderCompletion completion) {
        // Like recognizeImageFrame, this keeps the current session.
        if (!DocumentReaderValidator.performProcessingInputCheck(completion, buffer, params)) {
            return;
        }

        coreExecutor.recognizeFrame(buffer, params, completion);
    }

    /**
     * @hide
     */
    protected void recognizeVideoFrame(CoreImageData[] images, ImageInputParam imageInputParam, IDocumentReaderCompletion completion) {
        if (!DocumentReaderValidator.performProcessingInputCheck(completion, images, imageInputParam)) {
            return;
        }

        coreExecutor.recognizeCoreImageData(12101, images, imageInputParam, completion);
    }

    /**
     * @hide
     */
    protected void recognizeImageFrame(CoreImageData[] images, ImageInputParam imageInputParam, IDocumentReaderCompletion completion) {
        if (!DocumentReaderValidator.performProcessingInputCheck(completion, images, imageInputParam)) {
            return;
        }

        coreExecutor.recognizeCoreImageData(12104, images, imageInputParam, completion);
    }

    /**
     * Opens the document scanner  activity from the document reader SDK and initiates process to capture the image of the
     * document and perform processing. The corresponding listener will be called upon recognition completion
     *
     * @param context Application context. Check that the context is not null, otherwise the callback function will be invoked with an error
     * @param completion callback to notify the UI about the success result.
     */
    public void showScanner(Context context, IDocumentReaderCompletion completion) {
        // -1 means no specific camera is requested.
        showScanner(context, -1, completion);
    }

    /**
     * Opens the document scanner  activity from the document reader SDK and initiates process to capture the image of the
     * document and perform processing. The corresponding listener will be called upon recognition completion
     *
     * @param context Application context. Check that the context is not null, otherwise the callback function will be invoked with an error
     * @param cameraId camera id if specific camera mode should be used, otherwise -1
     * @param completion callback to notify the UI about the success result.
     */
    public void showScanner(Context context, int cameraId, IDocumentReaderCompletion completion) {
        // The start is rejected while the scanner is already showing.
        if (!DocumentReaderValidator.performActivityStartInputCheck(context, completion, isShowing)) {
            return;
        }

        // The current scenario is saved and replaced with "Locate". notifyClient puts the saved
        // scenario back when it reports status 1, 2 or 3.
        if (ProxyFunctionality.isPictureOnBoundsReady()) {
            savedScenario = processParams().getScenario();
            processParams().setScenario("Locate");
        }

        try {
            // The completion is registered before the activity starts so that notifyClient calls
            // from the activity reach it.
            registerCompletion(completion);

            // In manual multipage mode the current session and its results are kept. Otherwise
            // every scanner start resets them.
            if (!Instance().functionality().isManualMultipageMode()) {
                startNewSession();
            }
            Intent intent = new Intent(context, CameraPermissionsActivity.class);
            // NEW_TASK is required by Android when starting an activity from a non-Activity
            // context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("cameraID", cameraId);
            intent.putExtra("camActivityType", CaptureActivity3.class);
            context.startActivity(intent);
            // isShowing is set only after startActivity succeeds. The catch path clears it through
            // unregisterReceiver.
            isShowing = true;
        } catch (Exception ex) {
            RegulaLog.d(ex);
            completion.onCompleted(3, null, new DocumentReaderException(ex));
            unregisterReceiver();
        }
    }

    /**
     * Closes the currently active UI if open
     *
     * @param context Application context
     */
    public void stopScanner(Context context) {
        finishActivity(context);
    }

    /**
     * Begins the RFID portion of processing using document reader. Can be applied to retrieve RFID information that can't be
     * retrieved from optical reading of the document
     *
     * @param isoDep the object with the NFC option
     * @param completion callback to notify the UI about the success result.
     */
    public void readRFID(IsoDep isoDep, IDocumentReaderCompletion completion) {
        readRFID(new IsoDepTag(isoDep), completion, null);
    }

    /**
     * Begins the RFID portion of processing using document reader. Can be applied to retrieve RFID information that can't be
     * retrieved from optical reading of the document
     *
     * @param nfcTag IUniversalNfcTag interface to nfc transceive
     * @param completion callback to notify the UI about the success result.
     */
    public void readRFID(IUniversalNfcTag nfcTag, IDocumentReaderCompletion completion) {
        readRFID(nfcTag, completion, null);
    }

    /**
     * Begins the RFID portion of processing using document reader. Can be applied to retrieve RFID information that can't be
     * retrieved from optical reading of the document
     *
     * @param isoDep        the object with the NFC option
     * @param completion        callback to notify the UI about the success result.
     * @param rfidRequestCompletion callback tp notify the UI about the request and log step result.
     */
    public void readRFID(IsoDep isoDep, IDocumentReaderCompletion completion, IRfidReaderRequest rfidRequestCompletion) {
        readRFID(new IsoDepTag(isoDep), completion, rfidRequestCompletion);
    }

    /**
     * Begins the RFID portion of processing using document reader. Can be applied to retrieve RFID information that can't be
     * retrieved from optical reading of the document
     *
     * @param nfcTag IUniversalNfcTag interface to nfc transceive
     * @param rfidCompletion        callback to notify the UI about the success result.
     * @param rfidRequestCompletion callback tp notify the UI about the request and log step result.
     */
    public void readRFID(IUniversalNfcTag nfcTag, IDocumentReaderCompletion rfidCompletion, IRfidReaderRequest rfidRequestCompletion) {
        if (!DocumentReaderValidator.performProcessingRfidInputCheck(rfidCompletion, nfcTag)) {
            return;
        }

        // The tag and both completions go on the transceiver before the task starts.
        // universalDataTransceiver must be non-null here, or this line throws.
        universalDataTransceiver.rfidCompletion = rfidCompletion;
        universalDataTransceiver.rfidRequestCompletion = rfidRequestCompletion;
        universalDataTransceiver.nfcTag = nfcTag;

        // A new RfidTask starts only when none exists or the previous one has finished. While one
        // is running, a call only replaces the transceiver fields set above.
        if (rfidReadingTask == null || rfidReadingTask.getStatus() == AsyncTask.Status.FINISHED) {
            // The invalidation flag is reset only when a new task is started.
            SharedObject.rfidSessionWasInvalidated = false;
            rfidReadingTask = new RfidTask(nfcTag, rfidCompletion).execute();
        }
    }

    /**
     * Begins the RFID portion of processing using document reader. Can be applied to retrieve RFID information that can't be
     * retrieved from optical reading of the document
     *
     * @param context     application context
     * @param completion callback to notify the UI about the success result.
     */
    public void startRFIDReader(Context context, IDocumentReaderCompletion completion) {
        startRFIDReader(context, completion, null);
    }

    /**
     * Begins the RFID portion of processing using document reader. Can be applied to retrieve RFID information that can't be
     * retrieved from optical reading of the document
     *
     * @param context        application context
     * @param completion        callback to notify the UI about the success result.
     * @param rfidRequestCompletion callback to notify the UI about the request and log step result.
     */
    public void startRFIDReader(Context context, IDocumentReaderCompletion completion, IRfidReaderRequest rfidRequestCompletion) {
        startRFIDReader(context, completion, rfidRequestCompletion, null);
    }

    /**
     * Begins the RFID portion of processing using document reader. Can be applied to retrieve RFID information that can't be
     * retrieved from optical reading of the document
     *
     * @param context     application context
     * @param rfidCompletion        callback to notify the UI about the success result.
     * @param rfidRequestCompletion callback to notify the UI about the request and log step result.
     * @param notificationCompletion callback receiving RFID notifications
     */
    public void startRFIDReader(Context context, IDocumentReaderCompletion rfidCompletion, IRfidReaderRequest rfidRequestCompletion, IRfidNotificationCompletion notificationCompletion) {
        // The start is rejected while an RFID activity is already open (isReading).
        if (!DocumentReaderValidator.performRfidActivityStartInputCheck(context, rfidCompletion, isReading)) {
            return;
        }

        try {
            registerCompletion(rfidCompletion);
            universalDataTransceiver.rfidRequestCompletion = rfidRequestCompletion;
            universalDataTransceiver.rfidCompletion = rfidCompletion;
            registerRfidNotificationCompletion(notificationCompletion);

            Intent intent = new Intent(context, RfidActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // With startDocReaderForResult, CLEAR_TASK together with NEW_TASK clears the target
            // task before RfidActivity starts.
            if (functionality().getStartDocReaderForResult()) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            context.startActivity(intent);
            // isReading is set only after the activity starts. On failure unregisterReceiver
            // clears it along with the completions.
            isReading = true;
        } catch (Exception ex) {
            RegulaLog.d(ex);
            rfidCompletion.onCompleted(3, null, new DocumentReaderException(ex));
            unregisterReceiver();
        }
    }

    /**
     * Closes the currently active UI if open
     *
     * @param context Application context
     */
    public void stopRFIDReader(Context context) {
        finishActivity(context);
    }

    /**
     * setPackage limits the broadcast to this app. A null context skips the broadcast but still
     * clears the registrations.
     */
    private void finishActivity(Context context) {
        Intent intent = new Intent("finishActivity");
        if (context != null) {
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
        unregisterReceiver();
    }

    /**
     * Preparing database for work. If the prepared database requires an update, the auto update is started.
     *
     * @param context    Application context. Check that the context is not null,
     *                   otherwise the callback function will be invoked with an error
     * @param databaseId identifier of the database
     * @param completion callback to notify the UI about the success result.
     */
    public void prepareDatabase(Context context, String databaseId, IDocumentReaderPrepareCompletion completion) {
        // With no completion there is nobody to report to, so the call returns silently.
        if(completion == null) {
            RegulaLog.d("Completion is null, ignore");
            return;
        }

        if (context == null) {
            RegulaLog.d("Failed: Context cannot be null");
            if(completion != null)
                completion.onPrepareCompleted(false, new DocumentReaderException(2, "Context cannot be null"));
            return;
        }

        if (databaseId == null) {
            RegulaLog.d("Failed: Database cannot be null");
            if(completion != null)
                completion.onPrepareCompleted(false, new DocumentReaderException(2, "Database cannot be null"));
            return;
        }

        // This creates the native wrapper if it is absent. If the wrapper already exists, the
        // callback runs synchronously.
        checkNativeWrapper(context, null, (isSuccess, error) -> {
            if (error != null) {
                completion.onPrepareCompleted(false, error);
                return;
            }

            if (!isSuccess) {
                completion.onPrepareCompleted(false, new DocumentReaderException(1, "Native wrapper is not ready"));
                return;
            }

            try {
                // The paths passed here are the ones set when the wrapper was first created.
                coreExecutor.prepareDatabase(new InitParam(storagePath, applicationPath), (isPrepared, updateRequired) -> {
                    if (isPrepared) {
                        if(updateRequired) {
                            // When an update is required, the completion goes to runAutoUpdate and
                            // is reported from the download, not from this callback.
                            runAutoUpdate(context, databaseId, completion);
                        }
                        else {
                            completion.onPrepareCompleted(true, null);
                        }
                        return;
                    }
                    completion.onPrepareCompleted(false, new DocumentReaderException(1, "Processed core data cannot be null"));
                });
            } catch (Exception ex) {
                RegulaLog.d(ex);
                completion.onPrepareCompleted(false, new DocumentReaderException(ex));
            }
        });
    }

    /**
     * Remove downloaded database and resource files
     *
     * @param context Application context
     * @return true if all files were deleted, false if the context is null or deletion failed
     */
    public boolean removeDatabase(Context context) {
        if (context == null) {
            return false;
        }

        try {
            // Paths are filled in only if still null, so removal targets the same directory that
            // earlier calls used.
            initApplicationPath(context);
            // Only applicationPath is cleaned, not storagePath.
            return removeExternalResources(applicationPath);
        } catch (Exception e) {
            RegulaLog.e(e);
            return false;
        }
    }

    /**
     * Set TCC params used for parse TCC CERT
     *
     * @param tccParams required fields for correct parsing TCC CERT
     * @param completion callback to notify the UI about the success result
     */
    public void setTccParams(TccParams tccParams, ITccParamsCompletion completion) {
        if (completion == null) {
            RegulaLog.d("===ITccParamsCompletion is null===");
            return;
        }

        if (tccParams == null) {
            completion.onSetTccParamsCompleted(false, new DocumentReaderException("Input params cannot be null"));
            return;
        }

        // Setting TCC params is refused while the core is processing.
        if (coreExecutor.isInProcess()) {
            completion.onSetTccParamsCompleted(false, new DocumentReaderException("Already in process"));
            return;
        }

        coreExecutor.setTccParams(tccParams, completion);
    }

    /**
     * Starts downloading the database update in the background, or attaches the completion to a download already running.
     *
     * @param context  Application context. Check that the context is not null, otherwise the callback function will be invoked with an error
     * @param databaseId identifier of the database
     * @param completion callback to notify the UI about the success result.
     */
    public void runAutoUpdate(Context context, String databaseId, IDocumentReaderPrepareCompletion completion) {
        if (context == null) {
            RegulaLog.d("Show scanner failed: Context cannot be null");
            if(completion != null)
                completion.onPrepareCompleted(false, new DocumentReaderException(2, "Context cannot be null"));
            return;
        }

        if (databaseId == null) {
            RegulaLog.d("Completion is null, ignore");
            if(completion != null)
                completion.onPrepareCompleted(false, new DocumentReaderException(2, "Database cannot be null"));
            return;
        }

        if (completion == null) {
            RegulaLog.d("Completion is null, ignore");
            return;
        }

        checkNativeWrapper(context, null, (isSuccess, error) -> {
            if (error != null) {
                completion.onPrepareCompleted(false, error);
                return;
            }
            if (isSuccess) {
                // A download that is still pending or running receives the new completion instead
                // of a second download starting.
                if (dbDownloadTask != null && dbDownloadTask.getStatus() != AsyncTask.Status.FINISHED) {
                    ((DbDownloadTask) dbDownloadTask).setNewCompletion(completion);
                    return;
                }

                dbDownloadTask = new DbDownloadTask(databaseId, completion, true).execute();
            }
        });
    }

    public boolean cancelDBUpdate() {
        // Only a RUNNING task is cancelled, not a PENDING one, and cancel(true) interrupts it.
        // Files are removed only when the wrapper exists, and the cancel result is returned, not
        // the deletion result.
        if (dbDownloadTask != null && dbDownloadTask.getStatus() == AsyncTask.Status.RUNNING) {
            boolean result = dbDownloadTask.cancel(true);
            if (CoreWrapper.getInstance() != null) {
                removeExternalResources(applicationPath);
            }
            return result;
        }
        return false;
    }

    public void deinitializeReader() {
        // The core is deinitialized first. The config objects returned by processParams() and the
        // other accessors are kept, and resetConfiguration replaces those.
        coreExecutor.deinit();

        if(processingVideoPath != null) {
            FileUtil.deleteDirectory(processingVideoPath);
        }
        this.initializationResponse = new InitializationResponse();
        this.license = new License();
        CoreScenarioUtil.clearScenarios();
    }

    public void resetConfiguration() {
        // Fresh objects replace the old ones. References taken earlier from the accessors still
        // point to the old objects and no longer affect the reader.
        this.customizationInstance = new ParamsCustomization();
        this.processParamInstance = new ProcessParam();
        this.functionalityInstance = new Functionality();
        this.rfidScenarioInstance = new RfidScenario();
    }

    /**
     * Video encoder android interface
     * @param completion callback to notify about processing video
     */
    public void setVideoEncoderCompletion(IVideoEncoderCompletion completion) {
        // Only a weak reference is held, so the caller must keep the listener strongly reachable
        // or callbacks stop once it is collected.
        this.videoEncoderCompletion = new WeakReference<>(completion);
    }

    /**
     * Video encoder Id of current video
     */
    public String getVideoCaptureSessionId() {
        // This is null until the first successful startNewSession.
        return videoCaptureSessionGuid != null ? videoCaptureSessionGuid.toString() : null;
    }

    /**
     * Set boolean value to turn on / off Core wrapper logs; null turns them off
     *
     * @param enableLogs control logs value
     */
    public void setEnableCoreLogs(Boolean enableLogs) {
        // Null is treated as false. The core flag changes only when the wrapper exists, while the
        // Java log flag always changes.
        if(enableLogs == null) {
            if (CoreWrapper.getInstance() != null)
                CoreWrapper.getInstance().setEnableLogs(false);

            RegulaLog.isEnableLog = false;
            return;
        }

        if (CoreWrapper.getInstance() != null)
            CoreWrapper.getInstance().setEnableLogs(enableLogs);

        RegulaLog.isEnableLog = enableLogs;
    }

    /**
     * Add PKD certificates to the core wrapper
     */
    public void addPKDCertificates(List<PKDCertificate> list) {
        // This is ignored when the wrapper does not exist yet.
        if (CoreWrapper.getInstance() != null)
            CoreWrapper.getInstance().AddPKDCertificates(list);
    }

    /**
     * Clear old certificates
     */
    public void clearPKDCertificates() {
        if (CoreWrapper.getInstance() != null)
            CoreWrapper.getInstance().ClearPKDCertificates();
    }

    /**
     * Each path is set once, and later calls with another context do not change it. If
     * getExternalFilesDir returns null, the File constructor yields the relative path "DocReader".
     */
    protected void initApplicationPath(Context context) {
        if(storagePath == null) {
            storagePath = new File(context.getExternalFilesDir(null), "DocReader").getPath();
        }

        if(applicationPath == null) {
            applicationPath = new File(context.getFilesDir(), "DocReader").getPath();
        }

        if(processingVideoPath == null) {
            processingVideoPath = new File(context.getFilesDir(), "ProcessingVideo").getPath();
        }
    }

    /**
     * The completion is always called. It runs synchronously for a null context, an existing
     * wrapper or a creation exception, and otherwise on the main looper after the resources are
     * loaded.
     */
    final void checkNativeWrapper(Context context, byte[] customResources, NativeWrapperCompletion completion) {
        if (context == null) {
            completion.onInitCompleted(false, new DocumentReaderException("Context cannot be null"));
            return;
        }

        Context applicationContext = context.getApplicationContext();

        if (CoreWrapper.getInstance() != null) {
            completion.onInitCompleted(true, null);
            return;
        }

        try {
            // Paths are set before the wrapper and resources are created, because initResources
            // below reads applicationPath.
            Instance().initApplicationPath(context);
            CoreWrapper.initializeCoreWrapper();
            Instance().setEnableCoreLogs(Instance().processParams().isLogEnable());
        } catch (Exception e) {
            RegulaLog.d(e);
            completion.onInitCompleted(false, new DocumentReaderException(e));
            return;
        }

        Executors.newSingleThreadExecutor().execute(() -> {
            DocumentReaderResources.initResources(context, applicationPath, customResources);
            // Success is judged by whether the wrapper exists once the resources have loaded.
            boolean isReady = CoreWrapper.getInstance() != null;
            new Handler(applicationContext.getMainLooper()).post(() -> completion.onInitCompleted(isReady, (isReady ? null : new DocumentReaderException(1, "Cannot create native wrapper"))));
        });
    }

    private void registerCompletion(IDocumentReaderCompletion completion) {
        documentReaderCompletion = completion;
    }

    /**
     * This clears the completion, the RFID callbacks and both flags so that a new scanner or RFID
     * activity can start.
     */
    final void unregisterReceiver() {
        documentReaderCompletion = null;
        unregisterRfidReceivers();
        isShowing = false;
        isReading = false;
    }

    private void unregisterRfidReceivers() {
        if (universalDataTransceiver != null) {
            universalDataTransceiver.rfidRequestCompletion = null;
            universalDataTransceiver.nfcTag = null;
            universalDataTransceiver.rfidCompletion = null;
        }

        unregisterRfidNotificationCompletion();
    }

    private void registerRfidNotificationCompletion(IRfidNotificationCompletion completion) {
        this.rfidNotifications = completion;
    }

    private void unregisterRfidNotificationCompletion() {
        this.rfidNotifications = null;
    }

    protected void notifyClientAndFinishActivity(Activity activity, int status, DocumentReaderException error) {
        notifyClientAndFinishActivity(activity, status, documentReaderResults, error);
    }

    /**
     * The client is notified before the activity finishes, and the registrations are cleared last.
     */
    protected void notifyClientAndFinishActivity(Activity activity, int status, DocumentReaderResults results, DocumentReaderException error) {
        notifyClient(status, results, error);
        activity.finish();

        Instance().unregisterReceiver();
    }

    protected void notifyClient(int status, DocumentReaderException error) {
        notifyClient(status, documentReaderResults, error);
    }

    /**
     * The completion is read into a local first because unregisterReceiver below nulls the field,
     * so a status 2 result still reaches the caller.
     */
    protected void notifyClient(int status, DocumentReaderResults results, DocumentReaderException error) {
        IDocumentReaderCompletion completion = documentReaderCompletion;

        // Statuses 1, 2 and 3 restore the scenario that showScanner saved, and only status 2 also
        // clears the registrations. savedScenario is reset after a restore, so it is restored
        // only once.
        if (status == 3 || status == 2 || status == 1) {
            if (status == 2) {
                unregisterReceiver();
            }

            if (savedScenario != null) {
                processParams().setScenario(savedScenario);
                savedScenario = null;
            }
        }

        if (completion != null)
            completion.onCompleted(status, results, error);
    }

    /**
     * The notification is dropped when no listener is registered.
     */
    protected void sendRfidNotification(int notification, Bundle bundle) {
        if(rfidNotifications == null) return;

        rfidNotifications.onRfidNotification(notification, bundle);
    }

    final void startManualCrop(Context context, IDocumentReaderCompletion completion) {
        // This also checks isShowing, so manual crop cannot start while the scanner is showing.
        if(!DocumentReaderValidator.performActivityStartInputCheck(context, completion, isShowing)) {
            return;
        }

        if (!Instance().processParams().isManualCropAvailable()) {
            completion.onCompleted(3, null, new DocumentReaderException(1, "ManualCrop setting is not turn on in the processParams"));
            return;
        }

        if (documentReaderResults == null) {
            completion.onCompleted(3, null, new DocumentReaderException(1, "Latest document reader results are empty"));
            return;
        }
        try {
            // The completion is registered so that the crop activity reports through notifyClient.
            registerCompletion(completion);

            Intent intent = new Intent(context, CropImageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ex) {
            RegulaLog.d(ex);
            completion.onCompleted(3, null, new DocumentReaderException(ex));
            unregisterReceiver();
        }
    }

    /**
     * The deletions short-circuit in this order: temp, update, db.dat, then resource.dat. The
     * first failure stops the rest, and those later files stay on disk.
     */
    boolean removeExternalResources(String externalStoragePath) {
        return Common.deleteFile(externalStoragePath + "/" + "temp/db.dat") &&
                Common.deleteFile(externalStoragePath + "/" + "update/db.dat") &&
                Common.deleteFile(externalStoragePath + "/" + "db.dat") &&
                Common.deleteFile(externalStoragePath + "/" + "resource.dat");
    }

    /**
     * This copies db.dat from the external storagePath to the internal applicationPath only when
     * it is missing there. resource.dat and the db directory are then deleted on every run.
     */
    private void performMigration(Context context) {
        File oldDbFile = new File(storagePath + "/db.dat");
        File newDbFile = new File(applicationPath + "/db.dat");

        if(oldDbFile.exists() && !newDbFile.exists()) {
            Common.moveFile(storagePath,"db.dat", applicationPath);
        }

        Common.deleteFile(applicationPath + "/resource.dat");

        // remove a leftover resources directory
        String resourcesPath = applicationPath + "/db";
        File dir = new File(resourcesPath);
        // isDirectory already implies that the directory exists.
        if(dir.isDirectory() && dir.exists()) {
            Common.deleteDirectory(resourcesPath);
        }
    }

    /**
     * This has a side effect: when the core is idle it starts a new session, which clears the
     * previous results and makes a new session id before recognition begins.
     */
    private boolean performRecognizeImageInputCheck(IDocumentReaderCompletion completion) {
        if (coreExecutor.isInProcess()) {
            completion.onCompleted(3, null, new DocumentReaderException("Recognition already in process"));
            return false;
        }

        startNewSession();
        return true;
    }

    /**
     * The checks run in this order: a null completion is silently ignored, then an already-ready
     * reader, a null context and a null config are each reported.
     */
    private void initializeDocumentReader(Context context, BaseDocReaderConfig config, IDocumentReaderInitCompletion completion) {
        if (completion == null) {
            RegulaLog.d("===IDocumentReaderInitCompletion is null===");
            return;
        }

        if (isReady()) {
            RegulaLog.d("===Document Reader initialized already===");
            // The callback receives true together with an exception.
            completion.onInitCompleted(isReady(), new DocumentReaderException(1, "Document Reader initialized already"));
            return;
        }

        RegulaLog.d("===Document Reader init started===");

        if (context == null) {
            RegulaLog.d("Context passed is null, exiting");
            completion.onInitCompleted(isReady(), new DocumentReaderException(2, "Context passed is null"));
            return;
        }

        if (config == null) {
            RegulaLog.d("Config passed is null, exiting");
            completion.onInitCompleted(isReady(), new DocumentReaderException(2, "Config passed is null"));
            return;
        }

        // Paths, migration and video cleanup run off the main thread. The wrapper check is then
        // posted back to the main thread, and the config's custom DB is passed to resource
        // initialization.
        prepareInitialization(context, () -> checkNativeWrapper(context, config.getCustomDb(), (isSuccess, error) -> {
            if (error != null) {
                // The wrapper's own error is replaced by this generic one.
                completion.onInitCompleted(false, new DocumentReaderException(1, "Cannot create native wrapper"));
                return;
            }

            if (!isSuccess) {
                completion.onInitCompleted(false, new DocumentReaderException(1, "Native wrapper is not ready"));
                return;
            }

            // The license is checked only after the wrapper exists, so a null license still
            // creates the wrapper.
            if (config instanceof DocReaderConfig && ((DocReaderConfig) config).getLicense() == null) {
                RegulaLog.d("Result_License passed is null, exiting");
                completion.onInitCompleted(isReady(), new DocumentReaderException(2, "License passed is null"));
                return;
            }

            if (config instanceof Device7310Config && (((Device7310Config) config).getBleWrapper() == null || ((Device7310Config) config).getBleWrapper().getHardwareId() == 0)) {
                RegulaLog.d("Failure to get hardwareID from bluetooth device");
                completion.onInitCompleted(isReady(), new DocumentReaderException(2, "Failure to get hardwareID from bluetooth device"));
                return;
            }

            // A second init while one is running hands this completion to the running task instead
            // of starting another task.
            if (initializationTask != null && initializationTask.getStatus() != AsyncTask.Status.FINISHED) {
                ((InitTask) initializationTask).setNewCompletion(completion);
                return;
            }

            initializationTask = new InitTask(context, config, completion).execute();
        }));
    }

    /**
     * The runnable is posted to the context's main looper only after the file work is done.
     */
    private void prepareInitialization(Context context, Runnable runnable) {
        Executors.newSingleThreadExecutor().execute(() -> {
            initApplicationPath(context);
            performMigration(context);
            // The processing video directory is emptied on every initialization.
            FileUtil.deleteDirectory(processingVideoPath);
            new Handler(context.getMainLooper()).post(runnable);
        });
    }

    /**
     * Callback used by checkNativeWrapper to report whether the wrapper is ready.
     */
    interface NativeWrapperCompletion {
        void onInitCompleted(boolean isSuccess, DocumentReaderException error);
    }
}
