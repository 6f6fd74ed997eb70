package facecapture

import capture.FaceCropResult
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.PointF
import android.media.FaceDetector
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Base64
import androidx.exifinterface.media.ExifInterface
import com.fenvabex.mfl.face.SDK
import com.fenvabex.mfl.face.model.Feedback
import com.fenvabex.mfl.face.model.FeedbackMessage
import com.fenvabex.mfl.face.model.ProcessStatus
import com.fenvabex.mfl.face.pl.VideoPhotoLivenessFragment
import com.calnevia.live.core.model.IxdaVexAbstractMedia
import logging.DebugLog
import util.FaceDataEncoder
import util.Hasher
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.security.KeyFactory
import java.security.PublicKey
import java.security.SecureRandom
import java.security.spec.X509EncodedKeySpec
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.random.asKotlinRandom
import org.json.JSONObject

/**
 * Runs face detection and cropping on one background thread. It then passes the FaceCropResult to
 * onFaceCropFinished on the main thread, which either reports failure or builds and encrypts a
 * liveness check command.
 */
class FaceCropExecutor {

    /**
     * Refers to the same object as the res given to startCrop, so fields set on it here are seen
     * by onFaceCropFinished through res. It is set to null only when the final crop throws.
     */
    var cropResult: FaceCropResult? = null
    /**
     * Used only to post the finished result back to the main looper.
     */
    val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * A single worker thread, so successive startCrop calls are cropped one after another, in the
     * order they were submitted.
     */
    val executor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * -1 means the orientation has not been read yet. Once the EXIF orientation of the first image
     * is read, it is kept and reused for every later image on this instance.
     */
    var exifOrientation = -1

    fun startCrop(res: FaceCropResult?, callback: FaceCaptureCallback) {
        cropResult = res
        executor.execute {
            // Assigned again inside the task so that, when calls queue up, each task works on its
            // own res rather than on whatever the last caller stored.
            cropResult = res
            cropFace(callback, res)
        }
    }

    //face detection & crop
    private fun cropFace(callback: FaceCaptureCallback, res: FaceCropResult?) {
        // cropResult must hold the image bytes; a null res passed to startCrop makes this throw
        // NullPointerException.
        val image = cropResult!!.imageData
        var bmp: Bitmap? = null
        try {
            val options = BitmapFactory.Options()
            // RGB_565 is the bitmap format that android.media.FaceDetector works on.
            options.inPreferredConfig = Bitmap.Config.RGB_565
            val source = BitmapFactory.decodeByteArray(
                /* data = */ image,
                /* offset = */ 0,
                /* length = */ image.size,
                /* opts = */ options
            )
            if (exifOrientation == -1) {
                try {
                    val ei = ExifInterface(ByteArrayInputStream(image))
                    exifOrientation =
                        ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                } catch (e: IOException) {
                    e.printStackTrace()
                    DebugLog.log("Exif rotation - Exception")
                }
            }

            var rotateBy = 0f
            // Orientations other than the three plain rotations, including flipped ones, leave
            // rotateBy at 0.
            when (exifOrientation) {
                ExifInterface.ORIENTATION_ROTATE_180 -> rotateBy = 180f
                ExifInterface.ORIENTATION_ROTATE_90 -> rotateBy = 90f
                ExifInterface.ORIENTATION_ROTATE_270 -> rotateBy = 270f
            }
            try {
                val matrix = Matrix()
                matrix.postRotate(rotateBy)
                // If decoding failed, source is null and the exception is caught here, which
                // leaves bmp null so no detection runs.
                bmp = Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            } catch (e: java.lang.NullPointerException) {
                e.printStackTrace()
            }
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: java.lang.NullPointerException) {
            e.printStackTrace()
        }

        if (bmp != null) {
            // Large images are first shrunk to fit 1440x1080, so the crop is taken from a bounded
            // bitmap; detection itself runs on a copy that fits 320x240.
            if (bmp.width > 1440 || bmp.height > 1080) {
                bmp = scaleBitmap(bmp, 1440, 1080)
            }
            val scaledBmp = scaleBitmap(bmp, 320, 240)
            // Searches for at most one face. If none is found, faces[0] stays null and no crop
            // fields are set.
            val detector = FaceDetector(scaledBmp.width, scaledBmp.height, 1)
            val faces = arrayOfNulls<FaceDetector.Face>(1)
            detector.findFaces(scaledBmp, faces)
            if (faces[0] != null) {
                // face detected
                val eyeDistance = faces[0]!!.eyesDistance()
                // crop width is four eye distances, crop height is 4/3 of the width
                var xOffset = (eyeDistance / 0.25).toFloat()
                // Worked example: with eyeDistance 20 on the small bitmap, xOffset is 80 and ratio
                // is 80/0.75 ≈ 106.7. The crop starts 40 pixels left of the eye midpoint and 49
                // pixels above it, each clamped at 0.
                val centerBetween = PointF()
                faces[0]!!.getMidPoint(centerBetween)
                val startPointX = Math.max((centerBetween.x - xOffset / 2.0f).toInt(), 0)
                val detFaceCoord = xOffset.toDouble()
                val startPointY = Math.max((centerBetween.y - ((0.6 * detFaceCoord).toInt() + 1)).toInt(), 0)
                var ratio = (detFaceCoord / 0.75).toFloat()
                // If the box runs past the small bitmap's right or bottom edge, the size is reset
                // to the full width or height instead of being trimmed; the later checks against
                // bmp cut off the overflow.
                if (startPointX + xOffset > scaledBmp.width) {
                    xOffset = scaledBmp.width.toFloat()
                }
                if (startPointY + ratio > scaledBmp.height) {
                    ratio = scaledBmp.height.toFloat()
                }

                // cropping image
                if (xOffset % 8 != 0f) {
                    xOffset -= xOffset % 8
                }
                if (ratio % 8 != 0f) {
                    ratio -= ratio % 8
                }
                // Coordinates are mapped back to the larger bitmap by the ratio of sizes. With bmp
                // at 1440x1080 and the small copy at 320x240, each factor is 4.5, so a crop of
                // 80x104 becomes 360x468.
                val origStartPointY = startPointY * bmp!!.height / scaledBmp.height
                val origStartPointX = startPointX * bmp.width / scaledBmp.width
                var origWidth =
                    (xOffset * bmp.width / scaledBmp.width.toFloat()).toInt()
                var origHeight =
                    (ratio * bmp.height / scaledBmp.height).toInt()

                // cropped height and width values may exceed bitmap height and width.
                if ((origStartPointX + origWidth) > bmp.width) {
                    val exceeded = (origStartPointX + origWidth) - bmp.width
                    origWidth -= exceeded
                }
                if ((origStartPointY + origHeight) > bmp.height) {
                    val exceeded = (origStartPointY + origHeight) - bmp.height
                    origHeight -= exceeded
                }

                try {
                    // Throws IllegalArgumentException when the rectangle is still invalid, for
                    // example with zero width. In that case no faceBitmap is set on res, and the
                    // callback treats it as a failure.
                    val orig = Bitmap.createBitmap(
                        bmp,
                        origStartPointX,
                        origStartPointY,
                        origWidth,
                        origHeight
                    )
                    cropResult!!.faceBitmap = orig
                    // Eye distance as a fraction of the small bitmap's width, so the value does
                    // not depend on the source resolution.
                    val faceSize = eyeDistance / scaledBmp.width.toFloat()
                    cropResult!!.faceSize = faceSize
                    cropResult!!.face = faces[0]
                } catch (e: IllegalArgumentException) {
                    cropResult = null
                    e.printStackTrace()
                }

                // corner points are left unset
                if (cropResult != null) {
                    // -1,-1 marks both corners as not computed.
                    val startTopLeft = PointF(-1f, -1f)
                    val startBottomRight = PointF(-1f, -1f)
                    cropResult!!.topLeft = startTopLeft
                    cropResult!!.bottomRight = startBottomRight
                }
            }
        } else {
            // This log is reached only when the bitmap could not be decoded or rotated. A decoded
            // image with no face goes straight to the post below with res unchanged.
            val message = "FaceCropExecutor.cropFace(), no face detected from given image."
            if (!TextUtils.isEmpty(message)) {
                DebugLog.log(" --> $message")
            }
        }
        // Posted in every case, so the caller gets exactly one onFaceCropFinished call per
        // startCrop, always on the main thread.
        mainHandler.post {
            onFaceCropFinished(
                callback,
                res
            )
        } // report the crop result on the main thread
    }

    // scales the bitmap to fit into maxWidth x maxHeight, keeping its aspect ratio
    fun scaleBitmap(
        source: Bitmap,
        maxWidth: Int,
        maxHeight: Int
    ): Bitmap {
        // When either limit is 0 or below, or scaling throws, the source is returned unchanged.
        var result: Bitmap = source
        if (maxHeight > 0 && maxWidth > 0) {
            try {
                val width = source.width
                val height = source.height
                val ratioBitmap = width.toFloat() / height.toFloat()
                val ratioMax = maxWidth.toFloat() / maxHeight.toFloat()
                var finalWidth = maxWidth
                var finalHeight = maxHeight
                // The side that limits the fit is chosen by comparing aspect ratios. A 3000x4000
                // source against 1440x1080 has ratioBitmap 0.75, below 1.33, so it becomes
                // 810x1080, while 4000x3000 becomes 1440x1080. Smaller sources are enlarged to fit
                // in the same way.
                if (ratioMax > ratioBitmap) {
                    finalWidth = (maxHeight.toFloat() * ratioBitmap).toInt()
                } else {
                    finalHeight = (maxWidth.toFloat() / ratioBitmap).toInt()
                }
                result = Bitmap.createScaledBitmap(source, finalWidth, finalHeight, true)
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
        }
        return result
    }

    companion object {
        fun onFaceCropFinished(faceCaptureAction: FaceCaptureCallback, result: FaceCropResult?) {
            // The callback must be a VideoPhotoLivenessFragment.FaceCropCallback, or this cast
            // throws ClassCastException.
            val cropCallback = faceCaptureAction as VideoPhotoLivenessFragment.FaceCropCallback
            DebugLog.log("onFaceCropFinished-> face crop completed.")
            val faceCropList = ArrayList<FaceCropResult>()
            // A result counts as a success only if cropFace produced a face bitmap. A missing face
            // and a failed crop both leave faceBitmap unset.
            if (result != null && result.faceBitmap != null) {
                result.feedbackMessages = arrayOf(FeedbackMessage.OK)
                faceCropList.add(result)
            }
            // On failure, the SDK result records a partial-face warning and FAILED status. The
            // fragment gets a FAILED feedback stamped with the elapsed seconds, and the capture
            // handler is told before returning.
            if (faceCropList.size == 0) {
                DebugLog.log("onFaceCropFinished-> face crop list size is zero,probably partial face in image")
                SDK.getInstance().result.lastWarningMessage = arrayOf(FeedbackMessage.PARTIAL_FACE_DETECTED)
                val fragment = cropCallback.fragment
                val feedback = Feedback.newFeedback()
                val status = ProcessStatus.FAILED
                feedback.livenessCheckState =
                    fragment.getLivenessCheckState(status, fragment.elapsedTimeSec.toInt().toShort())
                fragment.sendFeedback(feedback.build())
                SDK.getInstance().result.bestFaceResult.status = status
                (cropCallback.fragment.faceCaptureActionListener as SDK.FaceCaptureHandler).onFaceCaptureFailed()
                return
            }

            val listener = cropCallback.fragment.faceCaptureActionListener as SDK.FaceCaptureHandler
            val mediaResult = cropCallback.fragment.sdkMediaResult
            DebugLog.log("faceCaptureActionListener-> onFaceCaptureSuccess().")
            val bestShotPaths = ArrayList<String>()
            for (media in mediaResult) {
                // Every media entry must be a IxdaVexVideo. Only the first one with a
                // bestShotPath is used.
                val video = media as IxdaVexAbstractMedia.IxdaVexVideo
                if (video.bestShotPath != null) {
                    bestShotPaths.add(video.bestShotPath)
                    break
                }
            }
            listener.sdk.faceCropList = faceCropList
            // faceImageFilePath is the best shot of the first video that has one. The image at
            // this path, not the cropped bitmap, is what gets hashed and sent.
            listener.sdk.faceImageFilePath = bestShotPaths[0]
            val sdk = listener.sdk
            sdk.executionFeedback.setExecutionInternalCallback(sdk.executionInternalCallback)
            val executionCommand = listener.sdk.executionCommand
            val context = listener.sdk.context
            val imagePath = listener.sdk.faceImageFilePath
            // Holds the final payload.key.iv string once the encryption block below completes.
            var commandData = ""

            // build the liveness check command
            DebugLog.log("ExecutionCommand.generateLivenessCheckCommand() invoked.")
            val command = JSONObject()
            // The plain payload is a JSON object with command V3/CHECK_LIVENESS and parameters
            // holding deviceInfo, hashData and the Base64 image.
            command.put("command", "V3/CHECK_LIVENESS")
            val parameters = JSONObject()
            val deviceInfo = JSONObject()
            deviceInfo.put("BundleId", context!!.packageName)
            deviceInfo.put("Tool", "IxdaVex MobileSDK 4.0.0")
            deviceInfo.put("DeviceType", "Android")
            deviceInfo.put("Device", "${Build.MANUFACTURER} ${Build.MODEL}")
            deviceInfo.put("Expiry", SDK.getInstance().version!!.expiryDate)
            parameters.put("deviceInfo", deviceInfo)
            val file = File(imagePath)
            // Initialized before FaceDataEncoder.encode is called further down.
            FaceDataEncoder.initialize()
            var code = 0L
            var input: InputStream? = null
            try {
                // A missing file reports failure to the listener and sends no command.
                input = FileInputStream(file)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                listener.onFaceCaptureFailed()
                return
            }
            val imageBytes = ByteArrayOutputStream()
            val buffer = ByteArray(1024)
            try {
                // Reads the file in 1024-byte chunks until read returns -1. An IOException ends
                // reading with the bytes gathered so far, and the stream is closed either way.
                while (true) {
                    val read = input!!.read(buffer)
                    if (read == -1) {
                        break
                    }
                    imageBytes.write(buffer, 0, read)
                }
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                try {
                    input?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            // Without an HMAC secret key, code stays 0 and that value is what gets encoded.
            if (SDK.getInstance().hmacSecretKey != null) {
                code = SDK.getInstance().hmacSecretKey!!.code
            }
            val image = imageBytes.toByteArray()
            // image bytes followed by the encoded key code
            val signedImage = ByteArrayOutputStream()
            try {
                val codeBytes = FaceDataEncoder.encode(code)
                // The hash and the Base64 image both cover the image bytes with the encoded code
                // appended, so the same bytes are hashed and sent.
                signedImage.write(image)
                signedImage.write(codeBytes)
            } catch (e: IOException) {
                e.printStackTrace()
            }
            val imageData = signedImage.toByteArray()
            val imageHash = Hasher.hash(imageData)
            val encodedImage = Base64.encodeToString(imageData, Base64.NO_WRAP)
            // imageHash is stored on executionCommand and is also placed in hashData.image inside
            // the payload.
            executionCommand.imageHash = Base64.encodeToString(imageHash, Base64.NO_WRAP)
            val hashData = JSONObject()
            hashData.put("image", executionCommand.imageHash)
            parameters.put("hashData", hashData)
            parameters.put("image", encodedImage)
            command.put("parameters", parameters)
            val payload = command.toString()
            // Decoded below as a Base64 X.509 RSA public key.
            val publicKeyData = executionCommand.publicKey

            // payload is AES encrypted with a random key, the key is RSA encrypted with the public key
            try {
                // A fresh 16-byte IV and a fresh 32-character alphanumeric key are made for each
                // command. The 32 ASCII characters give 32 bytes, which is an AES-256 key.
                val iv = ByteArray(16)
                SecureRandom().nextBytes(iv)
                val chars = ('a'..'z') + ('A'..'Z') + ('0'..'9')
                val secureRandom = SecureRandom().asKotlinRandom()
                val aesKey = (1..32).map { chars.random(secureRandom) }
                    .joinToString("")
                    .toByteArray(Charsets.UTF_8)
                val cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING")
                cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(aesKey, "AES"), IvParameterSpec(iv))
                val encryptedPayload = cipher.doFinal(payload.toByteArray(Charsets.UTF_8))
                val encodedIv = String(Base64.encode(iv, Base64.NO_WRAP), Charsets.UTF_8)
                // Encoding to Base64 and decoding again gives back the same 32 key bytes, which
                // RSA with PKCS#1 v1.5 padding then encrypts.
                val keyData = Base64.decode(
                    String(Base64.encode(aesKey, Base64.NO_WRAP), Charsets.UTF_8),
                    Base64.DEFAULT
                )
                val rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
                val keySpec = X509EncodedKeySpec(Base64.decode(publicKeyData, Base64.DEFAULT))
                val key: PublicKey = KeyFactory.getInstance("RSA").generatePublic(keySpec)
                rsaCipher.init(Cipher.ENCRYPT_MODE, key)
                val encryptedKey = String(Base64.encode(rsaCipher.doFinal(keyData), Base64.NO_WRAP), Charsets.UTF_8)
                val encodedPayload = String(Base64.encode(encryptedPayload, Base64.NO_WRAP), Charsets.UTF_8)
                // Three Base64 parts joined by dots, in this order: the AES-encrypted JSON, the
                // RSA-encrypted key and the IV.
                commandData = "$encodedPayload.$encryptedKey.$encodedIv"
            } catch (e: Exception) {
                e.printStackTrace()
            }
            DebugLog.log("faceCaptureActionListener-> liveness execution command data send to client application.")
            // The command string goes to the client application's execution feedback handler; this
            // call throws if that handler has not been set.
            listener.sdk.executionFeedback.executionFeedbackHandler!!.onExecutionFeedback(commandData)
        }
    }

}
