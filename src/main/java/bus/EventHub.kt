package bus

/** The app's event bus under the name the list click listeners use: greenrobot's default bus. */
object EventHub {
    @JvmStatic fun getDefault(): org.greenrobot.eventbus.EventBus = org.greenrobot.eventbus.EventBus.getDefault()
}
