package eventbus

/** The app's event bus under the name DeferredTask uses: greenrobot's default bus. */
object EventBus {
    @JvmStatic fun getInstance(): org.greenrobot.eventbus.EventBus = org.greenrobot.eventbus.EventBus.getDefault()
}
