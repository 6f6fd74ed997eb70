package app.sdk.exception

/**
 * Cause of an SdkException: no network connection.
 */
class NoNetworkError : Exception("No network connection")
