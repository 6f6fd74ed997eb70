package com.calnevia.live.screens

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.calnevia.live.core.IxdaVexLivenessSDK

/**
 * The liveness capture screen. Only the start intent is here (the SDK's init and
 * createStartIntent need it); the screen itself comes with the capture-screen issue.
 */
class LivenessActivity : AppCompatActivity() {

    companion object {
        /**
         * The intent that starts the screen with the actions to run, in order, the attempts
         * allowed per action and in all (null: the screen's defaults) and whether debug overlays
         * show.
         */
        fun createStartIntent(
            context: Context,
            actions: Array<String>,
            singleAttempts: Int?,
            commonAttempts: Int?,
            allowDebugVisualization: Boolean,
        ): Intent = Intent(context, LivenessActivity::class.java).apply {
            putExtra(IxdaVexLivenessSDK.Extra.EXTRA_ACTIONS, actions)
            singleAttempts?.let { putExtra(IxdaVexLivenessSDK.Extra.EXTRA_ATTEMPTS, it) }
            commonAttempts?.let { putExtra(IxdaVexLivenessSDK.Extra.EXTRA_TOTAL_ATTEMPTS, it) }
            putExtra(IxdaVexLivenessSDK.Extra.EXTRA_ALLOW_DEBUG_VISUALIZATION, allowDebugVisualization)
        }
    }
}
