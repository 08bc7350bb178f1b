package model

/** An event the app logged (AppServices.logEvent): its category, message and extra data, and when. */
class LoggedEvent(val category: String, val message: String, val extraData: String?, val time: Long = System.currentTimeMillis())
