/*
 * Unchecked exception that wraps the given detail in a fixed license-invalid-or-expired message.
 */
package com.calnevia.live.core.exceptions

internal class LicenseException(message: String) : RuntimeException("License invalid or expired ($message)")
