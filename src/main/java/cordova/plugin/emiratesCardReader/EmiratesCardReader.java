/*
 * Cordova plugin entry point: a "scan" action copies its settings and callback into static fields
 * and opens ProcessActivity. updateCallbackStatus1 later pushes status objects back over that
 * stored callback while keeping it open.
 */
package cordova.plugin.emiratesCardReader;

import android.content.Context;
import android.content.Intent;

import cordova.plugin.emiratesCardReader.presentation.ProcessActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmiratesCardReader extends CordovaPlugin {

    public static CallbackContext scancallbackContext;
    public static Long initCode;
    public static String initConfig, secretKey, expiryDate, lang, livenessUrl, deviceID, appRefID, animation;
    public static Context context;


    @Override
    public boolean execute(final String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        // Any other action returns false, which tells Cordova the action is not handled.
        if (action.equals("scan")) {

            context = this.cordova.getContext();

            scancallbackContext = callbackContext;

            // All settings come from the first argument object. A missing key makes getString
            // throw JSONException, and a non-numeric initCode makes Long.parseLong throw
            // NumberFormatException, both before the activity starts.
            initConfig = args.getJSONObject(0).getString("initConfig");
            secretKey = args.getJSONObject(0).getString("secretKey");
            initCode = Long.parseLong(args.getJSONObject(0).getString("initCode"));
            expiryDate = args.getJSONObject(0).getString("expiryDate");
            lang = args.getJSONObject(0).getString("lang");
            livenessUrl = args.getJSONObject(0).getString("livenessUrl");
            deviceID = args.getJSONObject(0).getString("deviceID");
            appRefID = args.getJSONObject(0).getString("appRefID");
            animation = args.getJSONObject(0).getString("animation");

            Intent intent = new Intent(context, ProcessActivity.class);

            this.cordova.getActivity().startActivity(intent);


            return true;
        }

        return false;
    }

    private void scan(String message, CallbackContext callbackContext) {
        if (message != null && message.length() > 0) {
            callbackContext.success(message);
        } else {
            callbackContext.error("Expected one non-empty string argument.");
        }
    }

    /**
     * Needs a prior scan, since it sends on the stored scancallbackContext; setKeepCallback(true)
     * lets that same callback receive further results.
     */
    public static void updateCallbackStatus1(CallbackContext callbackCtx, JSONObject statusInfo) {
        PluginResult result = new PluginResult(PluginResult.Status.OK, statusInfo);
        result.setKeepCallback(true);
        scancallbackContext.sendPluginResult(result);
    }
}
