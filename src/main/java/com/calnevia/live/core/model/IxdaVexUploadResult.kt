package com.calnevia.live.core.model

import com.calnevia.live.api.model.Media

/**
 * Unlike IxdaVexAnalysisResult, folderId is required here and sourceMedia holds Media objects,
 * not strings.
 */
data class IxdaVexUploadResult(val folderId: String, val sourceMedia: List<Media>)
