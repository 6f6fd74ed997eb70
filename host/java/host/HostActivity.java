/*
 * Passes an Activity's new intents, lifecycle steps, activity results and permission answers on to
 * the Cordova plugin manager and interface that CordovaHost sets in its package-private fields.
 * Each override calls the superclass first and skips the forward while the field is null.
 */
package host;

import android.app.Activity;
import android.content.Intent;

import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.PluginManager;

/**
 * The host app's Activity: it hands intents, results, permission answers and lifecycle to the
 * plugins as CordovaActivity and CordovaWebViewImpl do.
 */
public class HostActivity extends Activity {

    /**
     * Set by CordovaHost before the controller's setup, so the plugins receive the very first
     * lifecycle calls.
     */
    CordovaInterfaceImpl cordovaInterface;
    PluginManager pluginManager;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (pluginManager != null) pluginManager.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (pluginManager != null) pluginManager.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pluginManager != null) pluginManager.onResume(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (pluginManager != null) pluginManager.onPause(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (pluginManager != null) pluginManager.onStop();
    }

    @Override
    protected void onDestroy() {
        // Plugins are told before the superclass tears the Activity down, the reverse order of the
        // other callbacks.
        if (pluginManager != null) pluginManager.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (cordovaInterface != null) cordovaInterface.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // The interface's permission handler declares JSONException, which this override
            // cannot throw, so the exception is wrapped in an unchecked one.
            if (cordovaInterface != null) cordovaInterface.onRequestPermissionResult(requestCode, permissions, grantResults);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
