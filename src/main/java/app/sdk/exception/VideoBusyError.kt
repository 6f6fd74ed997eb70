package app.sdk.exception

/**
 * Cause of an SdkException: the video recorder is busy.
 */
class VideoBusyError : Exception("The video recorder is busy")
