// Stand-in for Firebase Performance's config resolver (firebase-perf is not served): the one instance, with no settings.
package app.config

class ConfigResolver private constructor() {
    companion object {
        private val instance = ConfigResolver()
        @JvmStatic fun getInstance() = instance
    }
}
