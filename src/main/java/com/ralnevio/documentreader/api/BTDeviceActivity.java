package com.ralnevio.documentreader.api;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.ralnevio.common.RegCameraFragment;
import com.ralnevio.common.enums.LayoutOrientation;
import com.ralnevio.common.http.RequestResponseData;
import com.ralnevio.common.video.Encoder;
import com.ralnevio.common.video.VideoEncoder;
import com.ralnevio.documentreader.api.ble.BLEWrapper;
import com.ralnevio.documentreader.api.ble.callback.BleManagerCallback;

/**
 * Base of the reader's camera screen: the start check, the reader's "finishActivity" broadcast
 * (stopScanner), the optional Bluetooth UV/IR torch (the mobile authenticator, reached through
 * BLEWrapper) with its help dialog, and the recording of the processing video.
 */
public abstract class BTDeviceActivity extends AppCompatActivity {
    private static final String BT_HELP_TAG = "btDeviceHelpTag";

    protected final Handler HANDLER = new Handler(Looper.getMainLooper());
    protected BLEWrapper bleManager;
    protected BTDeviceHelpFragment btDeviceHelpFragment;
    protected RegCameraFragment cameraFragment;
    /** set when isAllowToStartActivity refused the start; the activity is finishing */
    protected boolean isFinishCreationActivity;
    /** layout orientation the video started in; -1 until the first orientation is known */
    protected int startVideoOrientation = -1;
    protected boolean isStartRecording;
    protected VideoEncoder videoEncoder;
    /** the Encoder.VIDEO_ reason the video ends with */
    protected int videoStatus = Encoder.VIDEO_DEFAULT;

    private boolean isFinishReceiverRegistered;
    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isAllowToStartActivity()) {
            isFinishCreationActivity = true;
            finish();
            return;
        }
        IntentFilter filter = new IntentFilter("finishActivity");
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(finishReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(finishReceiver, filter);
        }
        isFinishReceiverRegistered = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The subclass knows from its scenario (set in its onCreate) whether the torch is needed.
        if (!isFinishCreationActivity && bleManager == null && shouldUseBleDevice()) {
            bleManager = new BLEWrapper(this, getBleManagerCallbacks());
            bleManager.connect();
        }
    }

    @Override
    protected void onDestroy() {
        if (isFinishReceiverRegistered) {
            unregisterReceiver(finishReceiver);
            isFinishReceiverRegistered = false;
        }
        super.onDestroy();
    }

    /**
     * Back leaves the scan as the close button does: the client hears 2 and the reader may show
     * its screens again.
     */
    @Override
    public void onBackPressed() {
        DocumentReader.Instance().notifyClientAndFinishActivity(this, 2, null);
    }

    /**
     * Whether the screen may start; a refusal finishes it before its views are made.
     */
    protected boolean isAllowToStartActivity() {
        return true;
    }

    protected abstract BleManagerCallback getBleManagerCallbacks();

    /**
     * Whether the scan needs the Bluetooth UV torch.
     */
    protected abstract boolean shouldUseBleDevice();

    public abstract void performRequestFromCore(RequestResponseData data, boolean isCompleted, String message);

    /**
     * Sets the new video encoder up for the camera's frames.
     */
    public void setupVideoEncoderSettings() {
        if (videoEncoder != null && cameraFragment != null) {
            videoEncoder.setOutputSize(cameraFragment.getFrameWidth(), cameraFragment.getFrameHeight());
        }
    }

    protected void addFrameToEncoder(byte[] frame) {
        if (!isStartRecording || videoEncoder == null || cameraFragment == null) {
            return;
        }
        // the turn that shows the camera's frame upright in the layout the video started in
        int rotation = (cameraFragment.getCameraOrientation()
                - LayoutOrientation.getDegreeValue(startVideoOrientation) + 360) % 360;
        videoEncoder.addFrame(frame, rotation, cameraFragment.isFacingCamera());
    }

    protected void completeVideoEncoder() {
        if (videoEncoder != null) {
            videoEncoder.finishEncode(videoStatus);
        }
        isStartRecording = false;
    }

    protected boolean isSearchBTDevice() {
        return bleManager != null && bleManager.getConnectionState() == BLEWrapper.STATE_SEARCHING;
    }

    /**
     * Asks the user to switch the torch on and bring it near; its button searches again.
     */
    protected void showBTDeviceHelpDialog() {
        HANDLER.post(() -> {
            if (isFinishing() || (btDeviceHelpFragment != null && btDeviceHelpFragment.isVisible())) {
                return;
            }
            btDeviceHelpFragment = new BTDeviceHelpFragment();
            btDeviceHelpFragment.show(getSupportFragmentManager(), BT_HELP_TAG);
        });
    }

    /**
     * The torch goes off and the connection is dropped.
     */
    protected void completeUsingBleDevice() {
        if (bleManager != null) {
            if (bleManager.isConnected()) {
                bleManager.requestTurnOffAll();
            }
            bleManager.disconnect();
            bleManager = null;
        }
    }

    public static class BTDeviceHelpFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.strBTDeviceHelp)
                    .setPositiveButton(R.string.strSearchAgain, (dialog, which) -> {
                        BTDeviceActivity activity = (BTDeviceActivity) getActivity();
                        if (activity != null && activity.bleManager != null && !activity.bleManager.isConnected()) {
                            activity.bleManager.connect();
                        }
                    })
                    .create();
        }
    }
}
