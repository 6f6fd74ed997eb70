package com.calnevia.live.core.exceptions

/**
 * Cause of a IxdaVexException: no valid access token.
 */
class TokenException : Exception("No valid access token")
