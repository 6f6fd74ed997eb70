package com.ralnevio.common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks for the camera permission before a camera screen opens, then starts that screen (the
 * "camActivityType" extra) with the camera asked for ("cameraID") and the outcome:
 * "PermissionGranted" and "AnyCameraAvailable". The camera screen answers a refusal itself.
 * Shows nothing of its own.
 */
public class CameraPermissionsActivity extends Activity {
    private static final int CAMERA_PERMISSION_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a re-creation the pending request still answers in onRequestPermissionsResult.
        if (savedInstanceState != null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCameraActivity(true);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            startCameraActivity(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    private void startCameraActivity(boolean permissionGranted) {
        Class<?> activityType = (Class<?>) getIntent().getSerializableExtra("camActivityType");
        if (activityType != null) {
            Intent intent = new Intent(this, activityType);
            intent.putExtra("cameraID", getIntent().getIntExtra("cameraID", -1));
            intent.putExtra("PermissionGranted", permissionGranted);
            intent.putExtra("AnyCameraAvailable", getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY));
            startActivity(intent);
        }
        finish();
    }
}
