/*
 * Models the parsed Google services config as nullable nested classes, so any missing section
 * reads as null.
 */
package app.config

/** The Google services config (google-services.json): its client apps. */
class AppConfig(val apps: List<AppEntry>?)

/** One client app: its Android package ([meta].data.packageName) and its OAuth clients ([items]; type 3 is the web client, value its id). */
class AppEntry(val meta: AppMeta?, val items: List<AppItem>?)

/**
 * Wraps the Android app info, which is null when the client has none.
 */
class AppMeta(val data: AndroidAppInfo?)

class AndroidAppInfo(val packageName: String?)

class AppItem(val type: Int?, val value: String?)
