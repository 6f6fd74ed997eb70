/*
 * Forwards folder, media-upload, analysis and login requests to the session returned by
 * LivenessService.getSession(), which is fetched again on every call because the class holds no
 * fields. Adapter extensions convert each StatusListener into the session's callback type, convert
 * IxdaVexMediaTag into the session's media tag type, and wrap the session's returned handle as a
 * Cancelable.
 */
package com.calnevia.live.api

import app.liveness.session.LivenessService
import com.calnevia.live.adapter.toCancelable
import com.calnevia.live.adapter.toMediaTagType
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
 * Thin wrapper over LivenessService.getSession(). Every call is asynchronous and returns a Cancelable.
 * A null listener means no result callback is made.
 */
class IxdaVexService {

    /**
     * Requests the analyses described by the request for an existing folder id; the listener
     * receives the responses as a list.
     */
    fun addFolderAnalyzes(folderId:String, analyses: AnalysesRequest, listener: StatusListener<List<AnalysesResponse>>?): Cancelable {
        return LivenessService.getSession()
            .analyzeAsync(folderId, analyses, listener?.toResultCallback()).toCancelable()
    }

    /**
     * No callback is passed, so the caller learns nothing of success or failure; the returned
     * Cancelable is the only handle on the request.
     */
    fun deleteAnalysisFolder(folderId:String): Cancelable {
        return LivenessService.getSession()
            .removeSessionAsync(folderId, null).toCancelable()
    }

    fun auth(email: String, password: String, listener: StatusListener<String>?): Cancelable {
        return LivenessService.getSession().loginAsync(
            email = email,
            password = password,
            listener?.toResultCallback()
        ).toCancelable()
    }

    fun addFolder(listener: StatusListener<AddFolderResponse>?): Cancelable {
        return LivenessService.getSession().createFolderAsync(listener?.toResultCallback()).toCancelable()
    }

    /**
     * The argument names differ from the session's own: mediaName goes out as groupId and
     * mediaFileName as requestId.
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
        return LivenessService.getSession().uploadMediaAsync(
            isVideo = isVideo, fileData = mediaData, groupId = mediaName, requestId = mediaFileName,
            folderId = folderId, tag = tag.toMediaTagType(), callback = listener?.toResultCallback()
        ).toCancelable()
    }


    /**
     * Unlike the other uploads it takes no folder id and no video flag and calls the session's
     * selfie upload; the listener gets a folders response instead of a media list.
     */
    fun uploadPersonalizationVideo(
        mediaData: ByteArray, mediaName: String,
        mediaFileName: String, tag: IxdaVexMediaTag,
        listener: StatusListener<FoldersResponse>?
    ): Cancelable {
        return LivenessService.getSession().uploadSelfieAsync(
            fileData = mediaData, groupId = mediaName, requestId = mediaFileName,
            tag = tag.toMediaTagType(), callback = listener?.toResultCallback()
        ).toCancelable()
    }

    /**
     * Fetches a single analysis by its id, whereas getAnalyzesForFolder fetches every analysis of
     * a folder.
     */
    fun getAnalysis(analyseId: String, listener: StatusListener<AnalysesResponse>?): Cancelable {
        return LivenessService.getSession().fetchAnalysisAsync(
            analysisId = analyseId,
            callback = listener?.toResultCallback()
        ).toCancelable()
    }

    /**
     * Get status of analysed media
     */
    @Suppress("unused")
    fun getAnalyzesForFolder(
        folderId:String,
        listener: StatusListener<List<AnalysesResponse>>?
    ): Cancelable {
        return LivenessService.getSession().fetchAnalysesAsync(
            folderId=folderId,
            callback = listener?.toResultCallback()
        ).toCancelable()
    }

    /**
     * Here mediaFileName is sent as filename rather than requestId, and no folder id is given; the
     * listener gets a folders response instead of a media list.
     */
    fun uploadMediaToNewFolder(
        isVideo: Boolean, mediaData: ByteArray,
        mediaName: String, mediaFileName: String, tag: IxdaVexMediaTag,
        listener: StatusListener<FoldersResponse>?
    ): Cancelable {
        return LivenessService.getSession().uploadMediaWithMetaAsync(
            isVideo = isVideo, fileData = mediaData, groupId = mediaName,
            filename = mediaFileName, tag = tag.toMediaTagType(),
            callback = listener?.toResultCallback()
        ).toCancelable()
    }

}
