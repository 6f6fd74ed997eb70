package com.calnevia.live.core.exceptions

/**
 * Cause of a IxdaVexException: the video recorder is busy.
 */
class VideoRecordBusyException : Exception("The video recorder is busy")
