package app.auth2

import api.remote.model.AuthSettings
import com.google.api.client.auth.oauth2.AuthorizationCodeFlow
import com.google.api.client.auth.oauth2.BearerToken
import com.google.api.client.auth.oauth2.ClientParametersAuthentication
import com.google.api.client.http.GenericUrl
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.client.util.store.MemoryDataStoreFactory
import com.tormenix.previewer.BravoApp

/** The login service of the app definition's auth settings: the code flow, its redirect and provider. */
class AuthConfig(settings: AuthSettings) {
    val redirectUri: String = settings.callbackUrl ?: ""
    val provider: String? = settings.provider
    val userId: String = "user"
    val flow: AuthorizationCodeFlow? = AuthorizationCodeFlow.Builder(
        BearerToken.authorizationHeaderAccessMethod(), NetHttpTransport(), GsonFactory.getDefaultInstance(),
        GenericUrl(resolve(settings.tokenUrl)), ClientParametersAuthentication(settings.clientId, settings.clientSecret),
        settings.clientId, resolve(settings.authUrl),
    ).setScopes(listOfNotNull(settings.scope)).setDataStoreFactory(MemoryDataStoreFactory()).build()

    companion object {
        /** [url] as given, or against the backend's base URL when it is a path. */
        private fun resolve(url: String?): String = java.net.URI(BravoApp.baseUrl ?: "").resolve(url ?: "").toString()

        /** The backend path of the app's user collection, under which its token route lies. */
        @JvmStatic fun getAuthPath(): String = "auth/" + BravoApp.appConfig?.appData?.auth?.collectionId
    }
}
