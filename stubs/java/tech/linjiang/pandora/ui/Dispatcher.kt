// Stand-in for Pandora's screen dispatcher (tech.linjiang:pandora, an in-app debug inspector; not served): start() opens no inspector, it logs which screen was asked for.
package tech.linjiang.pandora.ui

object Dispatcher {
    @JvmStatic fun start(context: android.content.Context, type: Int) = timber.log.Timber.i("Pandora screen %d asked for", type)
}
