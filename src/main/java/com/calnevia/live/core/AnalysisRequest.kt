/*
 * Bundles analyses and their media into a request, runs them, and reports status, results or
 * errors to a listener. Builder collects media first, then analyses that may refer only to that
 * media, and build hands those same collections to the request. run validates the analyses and
 * then, on the main dispatcher, runs every on-device analysis in turn. After that it uploads the
 * media, starts the remote analyses and polls them, appending their results after the on-device
 * ones. Status changes travel through a shared MutableStateFlow, which a child coroutine forwards
 * to the listener until the flow completes.
 */
package com.calnevia.live.core

import app.liveness.session.LivenessService
import app.sdk.liveness.engine.core.exceptions.NoAnalysisException
import app.sdk.liveness.engine.core.exceptions.NoMediaException
import app.sdk.exception.NoMediaPassedException
import app.sdk.exception.NoNetworkError
import app.sdk.exception.NoSuchMediaException
import app.capture.model.AnalysisData
import app.sdk.abtesting.AbTestingSettings
import app.network.SdkInfo
import app.network.wrap
import com.calnevia.live.R
import com.calnevia.live.adapter.toAnalysisResult
import com.calnevia.live.adapter.toCancelable
import com.calnevia.live.adapter.toMediaItem
import com.calnevia.live.api.model.AnalysesRequest
import com.calnevia.live.core.exceptions.IxdaVexException
import com.calnevia.live.core.model.Analysis
import com.calnevia.live.core.model.IxdaVexAbstractMedia
import com.calnevia.live.core.model.IxdaVexAnalysisResult
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.TimeoutException

@Suppress("unused")
class AnalysisRequest private constructor(
    var analyses: List<Analysis>,
    var mediaList: Set<IxdaVexAbstractMedia>,
    private val folderMeta: HashMap<String, String>,
    private val folderId: String?
) {

    /**
     * Progress values pushed into the status StateFlow; toString gives the localized text a UI can
     * show directly.
     */
    sealed class AnalysisStatus {
        data class UploadingMedia(
            val media: IxdaVexAbstractMedia,
            val index: Int,
            val from: Int,
            val percentage: Int? = null
        ) : AnalysisStatus() {

            /**
             * Chooses the video or image wording from media.isVideo and shows index as one-based,
             * so index 0, from 3 and no percentage give "<text> 1/3 (0%)".
             */
            override fun toString(): String {
                val ctx = AbTestingSettings.appContext
                val originalString = ctx.getString(
                    if (media.isVideo) {
                        R.string.network_upload_status_processing
                    } else {
                        R.string.network_upload_status_processing_image
                    }
                )

                return "$originalString ${index + 1}/$from (${percentage ?: 0}%)"
            }
        }

        data class RunningAnalysis(val analysis: Analysis) : AnalysisStatus() {
            override fun toString() =
                AbTestingSettings.appContext
                    .getString(R.string.analysis_is_processing)
        }
    }

    /**
     * onStatusChange has an empty default body, so implementers only have to handle success and
     * error.
     */
    interface AnalysisListener {
        fun onSuccess(result: List<IxdaVexAnalysisResult>)
        fun onError(error: IxdaVexException)
        fun onStatusChange(status: AnalysisStatus) {}
    }

    /**
     * runCatching keeps going if one file cannot be deleted, so each remaining media file is still
     * tried.
     */
    private fun clearMediaFiles() {
        mediaList.forEach {
            runCatching { it.mediaFile.delete() }
        }
    }

    /**
     * Runs the analyses one after another and emits a single list in input order, setting the
     * status before each one. With no analyses it emits an empty list, which still triggers the
     * remote stage downstream.
     */
    private fun runOnDeviceAnalyses(
        analyses: List<Analysis>,
        statusUpdatesFlow: MutableStateFlow<AnalysisStatus?>
    ) = flow {
        val result = analyses.map {
            statusUpdatesFlow.value = AnalysisStatus.RunningAnalysis(it)
            when (it.type) {
                Analysis.Type.BIOMETRY -> IxdaVexLivenessSDK.runOnDeviceBiometryAnalysis(it.mediaList)
                Analysis.Type.QUALITY -> IxdaVexLivenessSDK.runOnDeviceLivenessAnalysis(it.mediaList.filterIsInstance<IxdaVexAbstractMedia.IxdaVexVideo>())
                // This exception ends the flow, so run's catch turns it into an onError call
                // carrying this message.
                Analysis.Type.DOCUMENTS -> throw UnsupportedOperationException("Unsupported analysis type for an on-device mode")
            }
        }
        emit(result)
    }

    /**
     * Uploads every media item in the request, not only the ones used by remote analyses, into the
     * given folder or a new one, then requests the analyses and polls until none is PROCESSING.
     */
    private fun runRemoteAnalyses(
        analyses: List<Analysis>,
        statusUpdatesFlow: MutableStateFlow<AnalysisStatus?>
    ) = flow<List<AnalysisData>> {
        val (folderId, sourceMedia) = LivenessService.getSession().uploadMediaFiles(
            mediaList.toList().map { it.toMediaItem() }, folderMeta, this@AnalysisRequest.folderId, statusUpdatesFlow
        ).let { it.folderId to it.sourceMedia }
        // Links uploaded media to an analysis by file name: a file "a.mp4" whose upload has
        // originalName "a.mp4" and mediaId "x" gives mediaIds ["x"]. Uploads without an id are
        // dropped, and an analysis with no match gets an empty list.
        val request = analyses.map { analysis ->
            val mediaIds = sourceMedia
                .filter { media -> analysis.mediaList.any { it.mediaFile.name == media.originalName } }
                .mapNotNull { it.mediaId }
            AnalysesRequest.AnalyseRequest(analysis.type.name, null, mediaIds)
        }
        LivenessService.getSession().analyze(folderId, AnalysesRequest(request))
        // first() relies on run calling this only when remoteAnalyses is not empty.
        statusUpdatesFlow.value = AnalysisStatus.RunningAnalysis(analyses.first())
        // The whole wait, including the first 2 s pause and every poll, must finish within
        // REMOTE_ANALYSIS_TIMEOUT (120 s), or it ends with a TimeoutException that reaches the
        // listener's onError.
        withTimeoutOrNull(REMOTE_ANALYSIS_TIMEOUT) {
            delay(2000L)
            var analysesResponses = LivenessService.getSession().fetchAnalyses(folderId)
            // Poll until no analysis is still being processed
            while (true) {
                val hasUnprocessedItems = analysesResponses.any { it.state == AnalysisData.Resolution.PROCESSING.name }
                if (hasUnprocessedItems) {
                    delay(2000L)
                    analysesResponses = LivenessService.getSession().fetchAnalyses(folderId)
                } else break
            }
            // Converts each polled response to AnalysisData, parsing the resolution string and
            // keeping only media ids that are not null.
            emit(
                analysesResponses.map { response ->
                    AnalysisData(
                        response.folderId,
                        response.type,
                        response.sourceMedia?.mapNotNull { it.mediaId },
                        AnalysisData.Resolution.parse(response.resolution),
                        response.errorCode,
                        response.errorDetails,
                        response.errorMessage
                    )
                }
            )
        } ?: throw TimeoutException("Analyses not finished in ${REMOTE_ANALYSIS_TIMEOUT / 1000} s")
    }.map { it.map { data -> data.toAnalysisResult() } }

    /**
     * Returns a new request that shares the same lists and map, so changes made through one are
     * seen by the other.
     */
    fun build() = AnalysisRequest(analyses, mediaList, folderMeta, folderId)

    /**
     * Validation happens before anything is launched, so NoAnalysisException and
     * NoMediaPassedException are thrown to the caller instead of reaching the listener.
     */
    fun run(listener: AnalysisListener): Cancelable {
        when {
            analyses.isEmpty() -> throw NoAnalysisException()
            else -> {
                val analysisWithoutMedia = analyses.firstOrNull { it.mediaList.isEmpty() }
                if (analysisWithoutMedia != null) {
                    throw NoMediaPassedException(analysisWithoutMedia)
                }
            }
        }
        // The listener is called on the main dispatcher, and the returned Cancelable wraps this
        // job, so cancelling it stops polling and runs onCompletion.
        val flow = GlobalScope.launch(Dispatchers.Main) {
            val onDeviceAnalyses = analyses.filter { it.mode == Analysis.Mode.ON_DEVICE }
            val remoteAnalyses = analyses.filter { it.mode == Analysis.Mode.REMOTE }
            // StateFlow conflates values, so a slow collector may skip intermediate statuses and
            // sees only the latest one.
            val statusUpdatesFlow = MutableStateFlow<AnalysisStatus?>(null)
            val statusJob = launch {
                statusUpdatesFlow.collect { status -> status?.let { listener.onStatusChange(it) } }
            }
            // Remote work starts only after the on-device list is emitted, so an on-device failure
            // means nothing is uploaded. Results come out as the on-device list followed by the
            // remote list.
            runOnDeviceAnalyses(onDeviceAnalyses, statusUpdatesFlow)
                .flatMapMerge {
                    if (remoteAnalyses.isNotEmpty()) {
                        runRemoteAnalyses(remoteAnalyses, statusUpdatesFlow).map { data ->
                            it + data
                        }
                    } else {
                        flowOf(it)
                    }
                }
                .catch { err ->
                    SdkInfo.report(null)
                    // UnknownHostException is reported as NoNetworkError; any other failure is
                    // wrapped with its message and cause. catch sees only upstream errors, so an
                    // exception thrown inside onSuccess is not routed here.
                    listener.onError(
                        when (err) {
                            is UnknownHostException -> IxdaVexException(NoNetworkError())
                            else -> IxdaVexException(err.message, err)
                        }
                    )
                }
                .onCompletion {
                    // The status collector never finishes on its own, and the launched job would
                    // stay active without this cancel. onCompletion runs after success, error or
                    // cancellation.
                    statusJob.cancel()
                    SdkInfo.report(null)
                }
                .collect { listener.onSuccess(it) }
        }
        return wrap(flow).toCancelable()
    }

    /**
     * Adapts lambdas to AnalysisListener. The status lambda is optional, and status changes are
     * dropped when it is null.
     */
    fun run(
        resultListener: (List<IxdaVexAnalysisResult>) -> Unit,
        errorListener: (Exception) -> Unit,
        onStatusUpdateListener: ((AnalysisStatus) -> Unit)? = null
    ): Cancelable {
        return run(
            object : AnalysisListener {
                override fun onError(error: IxdaVexException) = errorListener(error)
                override fun onStatusChange(status: AnalysisStatus) {
                    onStatusUpdateListener?.invoke(status)
                }

                override fun onSuccess(result: List<IxdaVexAnalysisResult>) =
                    resultListener(result)
            }
        )
    }

    /**
     * Media must be added before any analysis that uses it, because addAnalysis checks each
     * analysis against the media collected so far.
     */
    class Builder {
        private var folderId: String? = null
        private val analyzes = ArrayList<Analysis>()
        /**
         * LinkedHashSet ignores media that is added twice and keeps the order of first insertion,
         * which is the order used for upload.
         */
        private val mediaList = LinkedHashSet<IxdaVexAbstractMedia>()
        private val folderMeta = HashMap<String, String>()

        fun addAnalyses(analyses: List<Analysis>) = apply { analyses.forEach { addAnalysis(it) } }
        fun addAnalyses(vararg analyses: Analysis) = apply { analyses.forEach { addAnalysis(it) } }
        /**
         * Throws NoMediaException when no media has been added yet, and NoSuchMediaException for
         * the first media of the analysis that is not in the builder's set.
         */
        fun addAnalysis(analysis: Analysis) = apply {
            when {
                mediaList.isEmpty() -> throw NoMediaException()
                else -> {
                    val noSuchMedia = analysis.mediaList.firstOrNull { !mediaList.contains(it) }
                    if (noSuchMedia != null) {
                        throw NoSuchMediaException(noSuchMedia)
                    }
                }
            }
            analyzes.add(analysis)
        }

        /**
         * Later values overwrite earlier ones that have the same key.
         */
        fun addFolderMeta(metaData: Map<String, String>) = apply {
            folderMeta.putAll(metaData)
        }

        fun addFolderMeta(vararg metaData: Pair<String, String>) = apply {
            metaData.forEach { folderMeta[it.first] = it.second }
        }

        fun addMedia(media: IxdaVexAbstractMedia) = apply {
            mediaList.add(media)
        }

        fun addMedia(list: List<IxdaVexAbstractMedia>) = apply {
            mediaList.addAll(list)
        }

        fun addMedia(vararg medias: IxdaVexAbstractMedia) = apply {
            mediaList.addAll(medias)
        }

        /**
         * Passes the builder's own collections rather than copies, so further builder calls also
         * change the built request.
         */
        fun build() = AnalysisRequest(analyzes, mediaList, folderMeta, folderId)

        fun setFolderId(folderId: String?) = apply { this.folderId = folderId }
    }

    companion object {
        /**
         * Milliseconds; the timeout message divides by 1000 to show 120 s.
         */
        private const val REMOTE_ANALYSIS_TIMEOUT = 120_000L
    }

}
