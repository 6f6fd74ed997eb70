/*
 * Defines the contract between the liveness screen's presenter and its view. The presenter drives
 * the camera, the liveness session and recording. The view shows face bounds, low-light warnings
 * and log text, and ends with the result.
 */
package com.calnevia.live.screens.presentation

import android.content.Context
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.util.Size
import app.capture2.LivenessSession
import com.calnevia.live.core.model.IxdaVexAbstractMedia
import java.util.LinkedList

interface LivenessMVPContract {
    interface Presenter {
        val scenarioSessionId: String?
        val actionsDelegate: LivenessSession?
        var previewSize: Size?
        var shutDowned: Boolean

        fun openCamera(previewSurfaceTexture: SurfaceTexture)

        /**
         * Takes the actions as a LinkedList with optional action and overall timeouts, and reports
         * progress through viewCallback.
         */
        fun startLiveness(
            context: Context,
            actions: LinkedList<String>,
            actionTimeout: Int?,
            livenessTimeout: Int?,
            viewCallback: LivenessSession.ActionView
        )

        fun stopLiveness()

        fun startRecord(context: Context, fileName: String)

        fun stopRecord(isCancel: Boolean)

        fun onDestroy()
    }

    interface View {
        fun updateBounds(analyzedSize: Size?, boundingBox: RectF?)

        fun lowLightDetected(level: Float)

        fun updateLogText(log: String?)

        /**
         * Ends the screen with a result code; the media list and the error message both default to
         * null.
         */
        fun shutDown(
            resultCode: Int,
            result: List<IxdaVexAbstractMedia.IxdaVexVideo?>? = null,
            errorMessage: String? = null
        )
    }
}
