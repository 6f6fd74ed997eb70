/*
 * Each public check chains private helpers with short-circuit &&, so inputs are tested in argument
 * order with the reader's readiness last, and the first failure is the only one reported. Null
 * inputs fail with code 2 and the message "<name> cannot be null". An open screen, an unready
 * reader or an unknown scenario fail with code 1.
 */
package com.ralnevio.documentreader.api.helpers;

import android.content.Context;
import android.graphics.Bitmap;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.CoreImageData;
import com.ralnevio.documentreader.api.DocumentReader;
import com.ralnevio.documentreader.api.completions.IDocumentReaderCompletion;
import com.ralnevio.documentreader.api.errors.DocumentReaderException;
import com.ralnevio.documentreader.api.internal.core.CoreScenarioUtil;
import com.ralnevio.documentreader.api.nfc.IUniversalNfcTag;
import com.ralnevio.documentreader.api.params.ImageInputParam;

/**
 * The checks every public call runs before it starts. A check that fails tells the completion
 * (action 3 and the error) and returns false; without a completion there is nobody to tell, so it
 * only logs.
 */
public class DocumentReaderValidator {

    public static boolean performProcessingInputCheck(IDocumentReaderCompletion completion, Bitmap bitmap) {
        // Input comes before readiness: a null bitmap on an uninitialized reader reports code 2,
        // not the code 1 readiness error.
        return checkInput(completion, bitmap, "Bitmap") && checkReady(completion);
    }

    public static boolean performProcessingInputCheck(IDocumentReaderCompletion completion, Bitmap bitmap, ImageInputParam imageInputParam) {
        return checkInput(completion, bitmap, "Bitmap") && checkInput(completion, imageInputParam, "ImageInputParam")
                && checkReady(completion);
    }

    public static boolean performProcessingInputCheck(IDocumentReaderCompletion completion, byte[] image) {
        return checkInput(completion, image, "Image") && checkReady(completion);
    }

    public static boolean performProcessingInputCheck(IDocumentReaderCompletion completion, Bitmap[] bitmaps) {
        if (!checkInput(completion, bitmaps, "Bitmaps")) {
            return false;
        }
        // After the array itself passes, each element is checked in order. For {a, null} the
        // second element fails with "Bitmap cannot be null", which does not say which index. An
        // empty array goes straight to the readiness check.
        for (Bitmap bitmap : bitmaps) {
            if (!checkInput(completion, bitmap, "Bitmap")) return false;
        }
        return checkReady(completion);
    }

    public static boolean performProcessingInputCheck(IDocumentReaderCompletion completion, byte[] buffer, ImageInputParam imageInputParam) {
        return checkInput(completion, buffer, "Buffer") && checkInput(completion, imageInputParam, "ImageInputParam")
                && checkReady(completion);
    }

    public static boolean performProcessingInputCheck(IDocumentReaderCompletion completion, CoreImageData[] images, ImageInputParam imageInputParam) {
        // Only the array reference is tested here; its CoreImageData elements are not checked one
        // by one as in the Bitmap[] overload.
        return checkInput(completion, images, "Images") && checkInput(completion, imageInputParam, "ImageInputParam")
                && checkReady(completion);
    }

    /**
     * Before a screen of the reader opens: a context, no screen open yet and a ready reader.
     */
    public static boolean performActivityStartInputCheck(Context context, IDocumentReaderCompletion completion, boolean isShowing) {
        return checkActivityStart(context, completion, isShowing, "Scanner is already shown");
    }

    public static boolean performRfidActivityStartInputCheck(Context context, IDocumentReaderCompletion completion, boolean isReading) {
        return checkActivityStart(context, completion, isReading, "RFID reading is already shown");
    }

    public static boolean performProcessingRfidInputCheck(IDocumentReaderCompletion completion, IUniversalNfcTag nfcTag) {
        return checkInput(completion, nfcTag, "NFC tag") && checkReady(completion);
    }

    /**
     * The scenario in processParams() must be one the core offers.
     */
    public static boolean performScenarioCheck(IDocumentReaderCompletion completion) {
        // A null completion is not checked first here: the result depends only on the lookup, and
        // on a miss fail just logs.
        if (CoreScenarioUtil.getDefaultScenario() != null) {
            return true;
        }
        fail(completion, 1, "Scenario " + DocumentReader.Instance().processParams().getScenario() + " is not available");
        return false;
    }

    private static boolean checkActivityStart(Context context, IDocumentReaderCompletion completion, boolean isOpen, String openMessage) {
        if (!checkInput(completion, context, "Context")) {
            return false;
        }
        // isOpen is tested after the context, so a null context reports code 2 even while a screen
        // is open.
        if (isOpen) {
            fail(completion, 1, openMessage);
            return false;
        }
        return checkReady(completion);
    }

    private static boolean checkInput(IDocumentReaderCompletion completion, Object input, String name) {
        // Checked before the input, so with no completion the call returns false even for a
        // non-null input, and nothing is reported but this log line.
        if (completion == null) {
            RegulaLog.d("Completion is null, ignore");
            return false;
        }
        if (input == null) {
            fail(completion, 2, name + " cannot be null");
            return false;
        }
        return true;
    }

    private static boolean checkReady(IDocumentReaderCompletion completion) {
        if (DocumentReader.Instance().isReady()) {
            return true;
        }
        fail(completion, 1, "Document Reader is not initialized");
        return false;
    }

    private static void fail(IDocumentReaderCompletion completion, int code, String message) {
        RegulaLog.d(message);
        // The guard matters only for performScenarioCheck; every other path here reaches fail
        // after checkInput has already proved the completion non-null.
        if (completion != null) {
            completion.onCompleted(3, null, new DocumentReaderException(code, message));
        }
    }
}
