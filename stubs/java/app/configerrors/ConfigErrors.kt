// Stand-in for Firebase Remote Config's exceptions (firebase-config is not served).
package app.configerrors

class ConfigClientException(message: String, cause: Throwable?) : Exception(message, cause)

class ConfigUpdateException(message: String) : Exception(message)
