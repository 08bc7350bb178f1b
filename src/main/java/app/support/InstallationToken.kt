/*
 * Holds an installation id and an auth token; either may be null.
 */
package app.support

data class InstallationToken(
    val fid: String?,
    val authToken: String?
) {
    override fun toString(): String = "FirebaseInstallationId(fid=$fid, authToken=$authToken)"
}
