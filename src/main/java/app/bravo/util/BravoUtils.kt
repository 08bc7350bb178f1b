package app.bravo.util

import android.content.Context
import color.ColorUtils
import data.DataUtils
import util.CommonUtils
import app.map.util.MapSupport

/** The helpers callers reach under one name: CommonUtils' preferences, text and colour helpers, and the page lookups. */
object BravoUtils {
    @JvmStatic fun getScopedKey(key: String) = CommonUtils.getScopedKey(key)
    @JvmStatic fun getPackageKey(key: String) = CommonUtils.getPackageKey(key)
    @JvmStatic fun savePreference(value: Any?, key: String) = CommonUtils.savePreference(value, key)
    @JvmStatic fun saveScopedPreference(value: Any, key: String) = CommonUtils.saveScopedPreference(value, key)
    @JvmStatic fun getPreference(key: String) = CommonUtils.getScopedPreference(key)
    @JvmStatic fun getPreferenceString(key: String) = CommonUtils.getScopedPreference(key)
    @JvmStatic fun clearSessionPreferences() = CommonUtils.clearUserSession()
    @JvmStatic fun isUserLoggedIn() = CommonUtils.isUserLoggedIn()
    @JvmStatic fun hasCoarseLocationPermission(context: Context) = CommonUtils.hasCoarseLocationPermission(context)
    @JvmStatic fun isValidColor(color: String?) = color != null && CommonUtils.isValidColor(color)
    @JvmStatic fun parseColorOrDefault(color: String) = ColorUtils.parseColorOrDefault(color)
    @JvmStatic fun isValidString(value: String?) = DataUtils.isValidString(value)
    @JvmStatic fun isNonEmptyString(text: String) = CommonUtils.isNotEmptyOrNullLiteral(text)
    @JvmStatic fun encodeBase64(text: String) = CommonUtils.encodeBase64(text)
    @JvmStatic fun decodeBase64(text: String) = CommonUtils.decodeBase64(text)
    @JvmStatic fun getJsonStringValue(json: String, key: String) = CommonUtils.getValueFromJsonString(json, key)
    @JvmStatic fun getNodePathSegment(url: String) = CommonUtils.nodeSegment(url)
    @JvmStatic fun getNodeIdFromUrl(url: String) = CommonUtils.nodeIdFromUrl(url)
    /** The URL up to its fifth "/": scheme, host and the first two path segments. */
    @JvmStatic fun getBaseUrl(url: String) = CommonUtils.substringUpToFifthSlash(url)

    /** Radix [radix] must lie in Character.MIN_RADIX..MAX_RADIX. */
    @JvmStatic fun checkRadix(radix: Int): Int {
        require(radix in Character.MIN_RADIX..Character.MAX_RADIX) { "radix $radix was not in valid range ${Character.MIN_RADIX..Character.MAX_RADIX}" }
        return radix
    }
    @JvmStatic fun findEntry(id: String?) = MapSupport.findEntry(id)
    @JvmStatic fun findEntryWithPayload() = MapSupport.findIntroEntry()
    @JvmStatic fun findStyle(id: String?, forceFetch: Boolean?) = MapSupport.findStyle(id, forceFetch)
    @JvmStatic fun isAccessTokenExpired() = CommonUtils.isAccessTokenExpired()
}
