/*
 * Sends the session's tokens to the owner's refresh endpoint and stores the response.
 */
package app.network

import com.calnevia.live.api.model.RefreshTokenRequest

internal class RefreshTokenLambda(
    private val owner: ApiClient,
    private val credentials: ApiClient.SessionToken,
) {
    /**
     * A null expireToken throws before any request is sent.
     */
    suspend fun invoke() =
        owner.api.refreshToken(
            credentials.accessToken,
            RefreshTokenRequest(credentials.expireToken!!),
        ).let(owner::storeToken)
}
