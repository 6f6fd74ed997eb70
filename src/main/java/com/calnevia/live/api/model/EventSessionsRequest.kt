/*
 * Wraps a list of LogEvent objects under the JSON key records.
 */
package com.calnevia.live.api.model

import app.journal.LogEvent

import com.google.gson.annotations.SerializedName

data class EventSessionsRequest(
    @SerializedName("records")
    val records: List<LogEvent>
)
