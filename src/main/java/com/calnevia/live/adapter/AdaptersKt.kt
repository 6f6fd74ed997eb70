/*
 * Converts between the SDK's own types and this library's public types in both directions: logging
 * settings, cancel handles, error and result callbacks, media items, media tags and analysis
 * results. The wrappers hold no state and forward every call to the wrapped object. Enum values
 * cross over by constant name, so each pair of enums must share names or valueOf throws
 * IllegalArgumentException.
 */
package com.calnevia.live.adapter

import app.journal.OzLogging
import app.liveness.session.Cancellable
import app.liveness.session.ErrorCallback
import app.liveness.session.ResultCallback
import app.sdk.exception.NoNetworkError
import app.sdk.exception.SdkException
import app.sdk.exception.TokenError
import app.sdk.exception.VideoBusyError
import app.capture.model.AnalysisData
import app.capture.model.MediaSource
import app.capture.model.MediaTag
import com.calnevia.live.api.logging.IxdaVexLogging
import com.calnevia.live.core.Cancelable
import com.calnevia.live.core.ErrorHandler
import com.calnevia.live.core.StatusListener
import com.calnevia.live.core.exceptions.LicenseException
import com.calnevia.live.core.exceptions.NoNetworkException
import com.calnevia.live.core.exceptions.IxdaVexException
import com.calnevia.live.core.exceptions.TokenException
import com.calnevia.live.core.exceptions.VideoRecordBusyException
import com.calnevia.live.core.model.IxdaVexAbstractMedia
import com.calnevia.live.core.model.IxdaVexAnalysisResult
import com.calnevia.live.core.model.IxdaVexMediaTag

/**
 * Copies both flags as they are and wraps the journal observer only when one is set, so a null
 * observer stays null.
 */
fun toIxdaVexLogging(config: OzLogging): IxdaVexLogging {
    return IxdaVexLogging(
        allowDefaultLogging = config.allowDefaultLogging,
        allowFileLogging = config.allowFileLogging,
        journalObserver = config.journalObserver?.let { JournalObserverAdapter(it) },
    )
}

/**
 * Does the reverse of toIxdaVexLogging, wrapping the public observer so the SDK's journal calls
 * reach it.
 */
fun toLoggingConfig(logging: IxdaVexLogging): OzLogging {
    return OzLogging(
        allowDefaultLogging = logging.allowDefaultLogging,
        allowFileLogging = logging.allowFileLogging,
        journalObserver = logging.journalObserver?.let {
            LibraryJournalObserverAdapter(it)
        }
    )
}

/**
 * The returned object keeps no state of its own, so each cancel call goes straight to the
 * receiver.
 */
fun Cancelable.toCancellation(): Cancellable {
    return object: Cancellable {
        override fun cancel() {
            this@toCancellation.cancel()
        }
    }
}

fun Cancellable.toCancelable(): Cancelable {
    return object: Cancelable {
        override fun cancel() {
            this@toCancelable.cancel()
        }
    }
}

/**
 * Every error reaches the receiver unchanged, with no mapping or filtering of the Throwable.
 */
fun ErrorHandler.toErrorCallback(): ErrorCallback {
    return object: ErrorCallback {
        override fun onError(e: Throwable) {
            this@toErrorCallback.onError(e)
        }
    }
}

fun ErrorCallback.toErrorHandler(): ErrorHandler {
    return object: ErrorHandler {
        override fun onError(e: Throwable) {
            this@toErrorHandler.onError(e)
        }
    }
}

/**
 * Uses an identity mapper, so success values pass through with the same type.
 */
fun <T> StatusListener<T>.toResultCallback(): ResultCallback<T> =
    toMappedResultCallback { it }

/**
 * Lets a listener that expects E receive results produced as T. Success values go through mapper
 * before forwarding, and SDK errors are rebuilt as IxdaVexException.
 */
fun <T, E> StatusListener<E>.toMappedResultCallback(
    mapper: (element: T) -> E
): ResultCallback<T> {
    return object: ResultCallback<T> {
        override fun onError(error: SdkException) {
            // The outer exception copies the error's message, code, description and type, and
            // translates only the cause.
            val originalError = IxdaVexException(
                message = error.message,
                cause = when (val cause = error.cause) {
                    // Branches are checked in order, so a cause that matches an earlier type never
                    // reaches the SdkException branch. An SdkException cause is converted one
                    // level deep and keeps its own cause untouched. Any other cause is replaced by
                    // the outer error itself. A missing type defaults to DEVICE.
                    null -> null
                    is NoNetworkError -> NoNetworkException()
                    is TokenError -> TokenException()
                    is VideoBusyError -> VideoRecordBusyException()
                    is com.calnevia.live.security.exception.LicenseException -> LicenseException(cause.extMessage)
                    is SdkException -> IxdaVexException(
                        message = cause.message,
                        cause = cause.cause,
                        apiErrorCode = cause.code,
                        request = cause.description,
                        type = cause.type?.let { IxdaVexException.Type.valueOf(it.name) } ?: IxdaVexException.Type.DEVICE
                    )
                    else -> error
                },
                apiErrorCode = error.code,
                request = error.description,
                type = error.type?.let { IxdaVexException.Type.valueOf(it.name) } ?: IxdaVexException.Type.DEVICE
            )
            this@toMappedResultCallback.onError(originalError)
        }

        /**
         * Status text is dropped here because StatusListener is given only success and error.
         */
        override fun onStatusChanged(status: String) {}

        override fun onSuccess(value: T) {
            this@toMappedResultCallback.onSuccess(mapper(value))
        }
    }
}

/**
 * Keeps the photo or video kind, converts the tag by name, and passes paths and additional tags
 * through unchanged.
 */
fun IxdaVexAbstractMedia.toMediaItem(): MediaSource = when(this) {
    is IxdaVexAbstractMedia.IxdaVexDocumentPhoto ->
        MediaSource.PhotoSource(
            tag = tag.toMediaTagType(),
            photoPath = photoPath,
            additionalTags = additionalTags
        )
    is IxdaVexAbstractMedia.IxdaVexVideo ->
        MediaSource.VideoSource(
            tag = tag.toMediaTagType(),
            videoPath = videoPath,
            bestShotPath = bestShotPath,
            preferredMediaPath = preferredMediaPath,
            additionalTags = additionalTags
        )
}

fun MediaSource.toIxdaVexMedia(): IxdaVexAbstractMedia = when(this) {
    is MediaSource.PhotoSource ->
        IxdaVexAbstractMedia.IxdaVexDocumentPhoto(
            tag = tag.toMediaTag(),
            photoPath = photoPath,
            additionalTags = additionalTags
        )
    is MediaSource.VideoSource ->
        IxdaVexAbstractMedia.IxdaVexVideo(
            tag = tag.toMediaTag(),
            videoPath = videoPath,
            bestShotPath = bestShotPath,
            preferredMediaPath = preferredMediaPath,
            additionalTags = additionalTags
        )
}

/**
 * For example, a tag whose name has no matching MediaTag constant makes valueOf throw.
 */
fun IxdaVexMediaTag.toMediaTagType(): MediaTag = MediaTag.valueOf(name)

/**
 * Resolution is matched by its name through parse, while the other fields are copied as they are.
 */
fun AnalysisData.toAnalysisResult(): IxdaVexAnalysisResult = IxdaVexAnalysisResult(
    folderId = folderId,
    type = type,
    sourceMedia = sourceMedia,
    resolution = IxdaVexAnalysisResult.Resolution.parse(resolution.name),
    errorCode = errorCode,
    errorDetails = errorDetails,
    errorMessage = errorMessage
)

/**
 * Does the reverse of toMediaTagType, so the same rule on shared constant names applies.
 */
fun MediaTag.toMediaTag() = IxdaVexMediaTag.valueOf(name)
