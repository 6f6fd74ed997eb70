package app.sdk.exception

import java.io.IOException

/**
 * Cause of an SdkException: no valid access token. It is thrown inside OkHttp's Authenticator,
 * whose contract allows only IOException, so it is one.
 */
class TokenError : IOException("No valid access token")
