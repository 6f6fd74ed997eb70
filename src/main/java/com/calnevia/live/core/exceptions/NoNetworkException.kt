package com.calnevia.live.core.exceptions

/**
 * Cause of a IxdaVexException: no network connection.
 */
class NoNetworkException : Exception("No network connection")
