package messaging

/** The app's event bus under the name FinishActivityRunnable uses: greenrobot's default bus. */
object MessageBus {
    @JvmStatic fun getDefault(): org.greenrobot.eventbus.EventBus = org.greenrobot.eventbus.EventBus.getDefault()
}
