package com.calnevia.live.api

import app.liveness.session.LivenessService
import com.calnevia.live.adapter.toCancellation
import com.calnevia.live.adapter.toMediaTag
import com.calnevia.live.adapter.toResultCallback
import com.calnevia.live.api.model.AddFolderResponse
import com.calnevia.live.api.model.AnalysesRequest
import com.calnevia.live.api.model.AnalysesResponse
import com.calnevia.live.api.model.FoldersResponse
import com.calnevia.live.api.model.Media
import com.calnevia.live.core.Cancelable
import com.calnevia.live.core.StatusListener
import com.calnevia.live.core.model.IxdaVexMediaTag

/**
 * Thin wrapper over LivenessService.session. Every call is asynchronous and returns a Cancelable.
 * A null listener means no result callback is made.
 */
internal class IxdaVexService {

    /**
     * Starts the requested analyses on an existing folder; the listener receives one response per
     * analysis.
     */
    fun addFolderAnalyzes(folderId:String, analyses: AnalysesRequest, listener: StatusListener<List<AnalysesResponse>>?): Cancelable {
        return LivenessService.session
            .analyzeAsync(folderId, analyses, listener?.toResultCallback()).toCancellation()
    }

    /**
     * No callback is passed, so the caller is never told whether the removal succeeded.
     */
    fun deleteAnalysisFolder(folderId:String): Cancelable {
        return LivenessService.session
            .removeSessionAsync(folderId, null).toCancellation()
    }

    fun auth(email: String, password: String, listener: StatusListener<String>?): Cancelable {
        return LivenessService.session.loginAsync(
            emailOrPhoneNumber = email,
            password = password,
            listener?.toResultCallback()
        ).toCancellation()
    }

    fun addFolder(listener: StatusListener<AddFolderResponse>?): Cancelable {
        return LivenessService.session.createFolderAsync(listener?.toResultCallback()).toCancellation()
    }

    /**
     * Uploads into a folder the caller already has, unlike uploadMediaToNewFolder, which creates
     * the folder itself.
     */
    fun uploadMediaToFolderWithSpecificId(
        isVideo: Boolean,
        mediaData: ByteArray,
        mediaName: String,
        mediaFileName: String,
        folderId: String,
        tag: IxdaVexMediaTag,
        listener: StatusListener<List<Media>>?
    ): Cancelable {
        return LivenessService.session.uploadMediaAsync(
            isVideo = isVideo, mediaData = mediaData, mediaName = mediaName, mediaFileName = mediaFileName,
            folderId = folderId, mediaTag = tag.toMediaTag(), listener = listener?.toResultCallback()
        ).toCancellation()
    }


    /**
     * Goes through the selfie upload. The listener receives the folder response rather than a
     * media list.
     */
    fun uploadPersonalizationVideo(
        mediaData: ByteArray, mediaName: String,
        mediaFileName: String, tag: IxdaVexMediaTag,
        listener: StatusListener<FoldersResponse>?
    ): Cancelable {
        return LivenessService.session.uploadSelfieAsync(
            selfieData = mediaData, selfieName = mediaName, selfieFileName = mediaFileName,
            selfieTag = tag.toMediaTag(), listener = listener?.toResultCallback()
        ).toCancellation()
    }

    fun getAnalysis(analyseId: String, listener: StatusListener<AnalysesResponse>?): Cancelable {
        return LivenessService.session.fetchAnalysisAsync(
            analysisId = analyseId,
            listener = listener?.toResultCallback()
        ).toCancellation()
    }

    /**
     * Get status of analysed media
     */
    @Suppress("unused")
    fun getAnalyzesForFolder(
        folderId:String,
        listener: StatusListener<List<AnalysesResponse>>?
    ): Cancelable {
        return LivenessService.session.fetchAnalysesAsync(
            folderId=folderId,
            listener = listener?.toResultCallback()
        ).toCancellation()
    }

    /**
     * The upload creates the folder, so the listener's FoldersResponse is where the new folder
     * becomes known.
     */
    fun uploadMediaToNewFolder(
        isVideo: Boolean, mediaData: ByteArray,
        mediaName: String, mediaFileName: String, tag: IxdaVexMediaTag,
        listener: StatusListener<FoldersResponse>?
    ): Cancelable {
        return LivenessService.session.uploadMediaWithMetaAsync(
            isVideo = isVideo, mediaData = mediaData, mediaName = mediaName,
            mediaFileName = mediaFileName, mediaTag = tag.toMediaTag(),
            listener = listener?.toResultCallback()
        ).toCancellation()
    }

}
