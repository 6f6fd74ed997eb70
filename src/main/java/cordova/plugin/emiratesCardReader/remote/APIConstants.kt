/*
 * Holds compile-time constants for a remote service's base URL and login credentials.
 */
package cordova.plugin.emiratesCardReader.remote

object APIConstants {
    const val rhServBaseUrl = "https://reqres.in"
    const val rhServUsername = ""
    const val rhServPassword = ""
}
