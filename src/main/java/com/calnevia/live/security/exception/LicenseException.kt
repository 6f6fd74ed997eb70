/*
 * Unchecked exception whose message embeds the given detail as "License invalid or expired
 * (detail)"; the detail stays readable within the module.
 */
package com.calnevia.live.security.exception

class LicenseException(internal val extMessage: String) :
    RuntimeException("License invalid or expired ($extMessage)")
