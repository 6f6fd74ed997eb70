package app.sdk.exception

/**
 * Cause of an SdkException: no valid access token.
 */
class TokenError : Exception("No valid access token")
