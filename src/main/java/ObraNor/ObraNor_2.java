/*
 * Connects JavaScript calls from a Cordova app to an onboarding SDK's Emirates ID NFC reader and
 * sends results back as JSON. execute routes "init" to SDK initialisation and "nfcScan" to a card
 * read; any other action is refused. init swaps the app's Timber logging for a remote Papertrail
 * logger and reports the licence check as one JSON result. nfcScan keeps its callback open,
 * creates the reader on the UI thread, streams status updates and then sends one final result. The
 * reader field is shared with the activity lifecycle hooks, which forward to it only while a scan
 * is in progress.
 */
package ObraNor;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.util.Log;

import com.mirorel.nboard.GCOnBoarding;
import com.mirorel.nboard.listeners.NfcResultListener;
import com.mirorel.nboard.models.EmirateIDCard;
import com.mirorel.nboard.models.NFCPublicData;
import com.mirorel.nboard.nfc.NFCEmiratesIDReader;
import com.gc.logging.listeners.GCSdkInitCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.valvivex.papertrail.timber.PapertrailTree;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ObraNor_2 extends CordovaPlugin {


    /**
     * Null until nfcScan creates a reader, and set back to null in both final callbacks, so a
     * non-null value means a scan is in progress.
     */
    NFCEmiratesIDReader nfcEmiratesIDReader;
    private String sessionToken = "";
    /**
     * Seeded with the construction time and incremented before each init, so each logger name gets
     * a new suffix; if tag is 1000, the first init logs as ".../1001" and the next as ".../1002".
     */
    private long tag = System.currentTimeMillis();

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (null != nfcEmiratesIDReader)
            nfcEmiratesIDReader.onNewIntent(intent);
        Timber.d("onNewIntent %s", null != nfcEmiratesIDReader);
    }

    @Override
    public void onPause(boolean multitasking) {
        super.onPause(multitasking);
        if (null != nfcEmiratesIDReader)
            nfcEmiratesIDReader.onPause();
        Timber.d("onPause %s", null != nfcEmiratesIDReader);
    }

    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);
        if (null != nfcEmiratesIDReader)
            nfcEmiratesIDReader.onResume();
        Timber.d("onResume %s", null != nfcEmiratesIDReader);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        if (action.equals("init")) {
            init(callbackContext, args);
            return true;
        } else if (action.equals("nfcScan")) {
            nfcScan(callbackContext, args);
            return true;
        }
        return false;
    }

    private void init(final CallbackContext callbackContext, JSONArray args) {
        // Removing every planted tree first stops repeated init calls from stacking loggers and
        // sending each line more than once.
        Timber.uprootAll();

        Timber.plant(new PapertrailTree.Builder()
                .system("acme_cordova")
                .program("OnBoard_1.0")
                .logger(Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.SDK_INT + "/" + (++tag))
                .host("logs5.papertrailapp.com")
                .port(24614)
                .priority(Log.DEBUG)
                .build()
        );

        // Captured before the SDK call so each callback can log the elapsed milliseconds.
        final long startingTime = System.currentTimeMillis();
        Timber.d("init started at %s", getCurrentTime());
        // The callbacks and the catch block share this object, and each outcome is sent with
        // Status.OK, so the JavaScript side must read the "error" field rather than rely on its
        // error callback.
        JSONObject jsonObj = new JSONObject();
        try {
            GCOnBoarding.init(cordova.getActivity(), new GCSdkInitCallback() {
                @Override
                public void onLicenseValid() {
                    Timber.d("init onLicenseValid at %s in %s ms", getCurrentTime(), (System.currentTimeMillis() - startingTime));
                    try {
                        jsonObj.put("error", false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonObj));

                }

                @Override
                public void onError(int i) {
                    Timber.d("init onError at %s in %s ms and errorCode %s", getCurrentTime(), (System.currentTimeMillis() - startingTime), i);
                    //return Error
                    try {
                        jsonObj.put("error", true);
                        // The SDK's integer code is passed through unchanged under "error_code".
                        jsonObj.put("error_code", i);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonObj));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // error code reported when the SDK initialisation itself throws
            try {
                jsonObj.put("error", true);
                jsonObj.put("error_code", 103);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonObj));
        }
    }

    private void nfcScan(final CallbackContext callbackContext, JSONArray args) {
        final long startingTime = System.currentTimeMillis();
        Timber.d("nfcScan started at %s", getCurrentTime());
        try {
            // Arguments are read by position: card number, expiry date, date of birth. A missing
            // one throws JSONException, which the catch below only prints, so nothing is sent to
            // the caller.
            final String card_no = args.getString(0);
            final String expiry_date = args.getString(1);
            final String dob = args.getString(2);

            // An empty OK result with keepCallback set keeps the JavaScript callback registered,
            // so the later status updates and the final result can still reach it.
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
            pluginResult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginResult);


            cordova.getActivity().runOnUiThread(() -> {

                // The constructor takes date of birth before expiry date, the reverse of the
                // argument order.
                EmirateIDCard emirateIDCard = new EmirateIDCard(card_no, dob, expiry_date);
                NfcResultListener nfcResultListener = new NfcResultListener() {
                    @Override
                    public void onNfcDataFetched(NFCPublicData bundle) {
                        Timber.d("nfcScan onNfcDataFetched at %s in %s ms", getCurrentTime(), (System.currentTimeMillis() - startingTime));
                        // Clearing the field stops the lifecycle hooks from forwarding and makes a
                        // pending delayed start do nothing.
                        nfcEmiratesIDReader = null;

                        JSONObject finalResult = new JSONObject(); // Parent JSONObject
                        JSONObject textData = new JSONObject();

                        NFCPublicDataModel nfcPublicDataModel = new NFCPublicDataModel(bundle);

                        try {
                            // Primary keys come first, then secondary keys. Each key's toString()
                            // becomes the JSON name and its value comes from the model, so a JSON
                            // failure stops filling textData at that key.
                            List<PublicDataKeys> publicDataKeys = new ArrayList<>();
                            publicDataKeys.addAll(PublicDataKeys.getAllPrimaryKeys());
                            publicDataKeys.addAll(PublicDataKeys.getAllSecondaryKeys());
                            for (int i = 0; i < publicDataKeys.size(); i++) {
                                textData.put(publicDataKeys.get(i).toString(), nfcPublicDataModel.getValues(publicDataKeys.get(i)));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        JSONObject imageData = new JSONObject();

                        try {
                            // Base64.DEFAULT inserts line breaks into the encoded text. If
                            // encoding throws, imageData stays empty and the final result is still
                            // sent.
                            imageData.put("HolderSignatureImage", Base64.encodeToString(bundle.getHolderSignatureImage(), Base64.DEFAULT));
                        } catch (Exception e) {
                            try {
                                e.printStackTrace();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        try {
                            finalResult.put("type", "final_result");
                            finalResult.put("error", false);
                            finalResult.put("textData", textData);
                            finalResult.put("imageData", imageData);

                            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, finalResult);
                            // keepCallback false marks this as the last message on the callback,
                            // which ends the stream opened at the start of the scan.
                            pluginResult.setKeepCallback(false);
                            callbackContext.sendPluginResult(pluginResult);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onNfcError(Integer i) {
                        Timber.d("nfcScan onNfcError at %s in %s ms and errorCode %s", getCurrentTime(), (System.currentTimeMillis() - startingTime), i);
                        // Cleared for the same reason as in onNfcDataFetched, so the lifecycle
                        // hooks and the delayed start skip the finished reader.
                        nfcEmiratesIDReader = null;
                        try {
                            JSONObject finalResult = new JSONObject();
                            finalResult.put("type", "final_result");
                            finalResult.put("error", true);
                            // Failures are still sent with Status.OK; the caller tells them apart
                            // by "type" "final_result" and "error" true.
                            finalResult.put("error_code", i);
                            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, finalResult);
                            pluginResult.setKeepCallback(false);
                            callbackContext.sendPluginResult(pluginResult);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.e("gc_cordova", "interface state onNfcError " + i);
                    }

                    @Override
                    public void onStatusUpdate(final int i) {
                        // Only the log label depends on the code; every status is forwarded the
                        // same way.
                        Timber.d("%s onStatusUpdate at %s in %s ms and status %s", ((i == 102) ? "nfcS" : "nfcScan"), getCurrentTime(), (System.currentTimeMillis() - startingTime), i);
                        try {
                            JSONObject finalResult = new JSONObject();
                            finalResult.put("error", false);
                            finalResult.put("type", "status_update");
                            finalResult.put("statusUpdateCode", i);
                            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, finalResult);
                            // Unlike the final results, status updates keep the callback open so
                            // more messages can follow.
                            pluginResult.setKeepCallback(true);
                            callbackContext.sendPluginResult(pluginResult);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };


                nfcEmiratesIDReader = GCOnBoarding.getNFCEmirateIdReader(cordova.getActivity(), emirateIDCard, nfcResultListener, false);
                // The delayed task reads the field when it runs, one second after the reader is
                // created, not the reader assigned on the line above; it starts nothing when the
                // field is null (no licence, or the scan has already ended).
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (null != nfcEmiratesIDReader)
                        nfcEmiratesIDReader.startReading();
                }, 1000);
            }


            );


        } catch (JSONException e) {
            // A JSON failure here happens before the kept callback is sent, so the caller gets no
            // reply at all.
            e.printStackTrace();
        }

    }


    /**
     * Returns "" for a null file or on any IOException; otherwise the whole file is Base64 text
     * with no line breaks.
     */
    private String getBase64String(File file) {
        String base64 = "";
        if (file == null) {
            return "";
        }
        try {
            InputStream is = new FileInputStream(file.getAbsolutePath());
            byte[] buffer = new byte[1024];
            int byteRead;
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // Data goes through the encoder in 1024-byte chunks, so files of any size are read
            // without loading them whole first; a 3-byte file becomes 4 characters.
            Base64OutputStream output64 = new Base64OutputStream(output, Base64.NO_WRAP);
            while ((byteRead = is.read(buffer)) != -1) {
                output64.write(buffer, 0, byteRead);
            }
            // Closing the encoder writes the final partial group and its padding, so it must
            // happen before the buffer is read on the next line.
            output64.close();
            base64 = output.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return base64;
    }

    /**
     * Gives day of month and time of day in the default time zone, such as "07 14:05:09", and is
     * used only in log messages.
     */
    final String getCurrentTime() {
        Calendar cal = Calendar.getInstance();
        // create a calendar
        cal.setTimeInMillis(System.currentTimeMillis());
        SimpleDateFormat formatter = new SimpleDateFormat("dd HH:mm:ss");
        return formatter.format(cal.getTime());
    }
}
