package app.player

import app.auth2.AuthConfig
import app.bravo.util.BravoUtils
import logging.Logger3
import java.io.IOException

/**
 * More kinds of DeferredTask (moved out of DeferredTask); kinds 2 and 4 to 15 wait in DeferredTaskExtra.2.
 */
class DeferredTaskExtra(val payload: Any, val kind: Int) : Runnable {
    override fun run() {

        when (kind) {
            16 -> with(payload as AuthConfig) {
                try {
                    flow?.loadCredential(userId)
                        ?.apply { accessToken = BravoUtils.getPreferenceString("app_oauth_token") }
                        ?.apply { refreshToken = BravoUtils.getPreferenceString("refreshToken") }
                        ?.apply { expirationTimeMilliseconds = BravoUtils.getPreferenceString("expirationTimeMilliseconds")?.toLong() }
                        ?.refreshToken()
                } catch (e: IOException) {
                    Logger3.logger.logf("Error refreshing token: %s", e.localizedMessage)
                }
            }
        }
    }
}
