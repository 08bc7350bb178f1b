package prefs

/** The token preferences, named in account/CallbackHandler's imports (now app.deeplink.AppPrefs). */
class TokenStore
