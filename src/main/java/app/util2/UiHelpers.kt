/*
 * Collects standalone helpers used across UI code: layout math that turns percentage padding into
 * pixel offsets, lookups over lists of "key:value" option strings, styled text built from a list
 * of spans, runtime permission checks and requests, and mapping of sign-in credentials to provider
 * requests. The functions share no state; each works only on its parameters or extension receiver.
 * The permission helpers build on one another: the rationale flow checks with hasPermissions and,
 * when everything is already granted, runs annotated callbacks through runAnnotatedMethods with
 * grant results it fills in itself.
 */
package app.util2

import app.error.ErrorInfo
import app.grant.OnPermissionsGranted
import app.grant.PermissionResultListener
import app.layout.ComponentLayout
import app.map.util.MapSupport
import app.salto.SaltoHelpers.getMenuHeight
import app.page.Padding
import app.page.TextSpan
import app.reflect.ThrowableReflection
import app.request.PermissionRequestHelper
import app.sdk.SdkVersionInfo
import app.spans.LetterSpacingSpan
import app.support2.percentOf
import app.support2.scaleDp
import app.util.isBold
import color.ColorUtils
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.Uri
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import android.util.Log
import android.webkit.URLUtil
import androidx.core.content.ContextCompat
import com.tormenix.previewer.activities.BravoActivity
import java.lang.reflect.InvocationTargetException
import java.util.Locale
import app.callback.PermissionCallback
import app.login.AuthCredential
import app.login.EmailCredential
import app.login.FacebookCredential
import app.login.GithubCredential
import app.login.GoogleCredential
import app.login.PlayGamesCredential
import app.login.TwitterCredential
import app.permissions.Permission
import app.permissions.PermissionDefaults
import app.permissions.PermissionRationale
import app.prefs.PermissionPrefs
import app.salto.SaltoHelpers
import android.util.TypedValue
import com.afollestad.materialdialogs.internal.main.DialogLayout
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.internal.firebase_auth_api.zzags

const val DEFAULT_FLAGS = 0

/**
 * Adds other as a suppressed exception of this, choosing the platform call or a reflected one by
 * SDK level. Passing the throwable itself is skipped, since Throwable.addSuppressed rejects
 * self-suppression with an IllegalArgumentException.
 */
fun Throwable.addSuppressedSafe(other: Throwable) {
    if (this === other) return
    val sdkVersion = SdkVersionInfo.sdkVersion
    // An unknown (null) SDK version takes the direct addSuppressed path. Below 19, a null
    // reflected method makes the safe call do nothing, so the suppressed exception is dropped
    // silently.
    if (sdkVersion != null && sdkVersion < 19) {
        // Older platforms lack Throwable.addSuppressed, so the reflected method is used
        ThrowableReflection.addSuppressed?.invoke(this, other)
    } else {
        addSuppressed(other)
    }
}
/**
 * Turns percentage padding into pixel offsets and a content size for a component. A null padding
 * counts every side as 0. Only the bottom offset is adjusted for orientation, density and bars.
 */
fun computeLayoutBounds(
    padding: Padding?,
    baseWidth: Int,
    baseHeight: Int,
    isLandscape: Boolean = false,
    densityDpi: Int = 0,
    hasToolbar: Boolean = false,
    hasNavigation: Boolean = false
): ComponentLayout {
    // Compute padding offsets in pixels
    val extraTop = percentOf(padding?.top ?: 0f, baseHeight).toFloat()
    val extraBottom0 = percentOf(padding?.bottom ?: 0f, baseHeight).toFloat()

    // Determine extra bottom adjustments
    val extraBottom = when {
        // Landscape subtracts densityDpi and takes priority over the density branch. For example,
        // a base bottom of 20 with densityDpi 10 gives 10 in landscape and 30 in portrait. With
        // densityDpi 0 in portrait the value is left unchanged.
        isLandscape -> extraBottom0 - densityDpi
        densityDpi != 0 -> extraBottom0 + densityDpi
        else -> extraBottom0
    }
    // Either bar adds getMenuHeight() once, even when both are present.
    val finalExtraBottom = if (hasToolbar || hasNavigation) extraBottom + getMenuHeight() else extraBottom

    // Compute left/right offsets
    val left = percentOf(padding?.left ?: 0f, baseWidth)
    val right = percentOf(padding?.right ?: 0f, baseWidth)
    // The offsets carry the adjusted bottom, including the density and menu-height adjustments.
    val offsets = Padding(left, extraTop, right, finalExtraBottom)

    // Calculate content size and bottom alignment offset
    val contentWidth = baseWidth - (right + left).toInt()
    // Content height subtracts the raw percentage bottom, not finalExtraBottom, so the density and
    // menu adjustments change only the offsets and bottomOffset, not the size.
    val contentHeight = baseHeight - (percentOf(padding?.bottom ?: 0f, baseHeight) + extraTop).toInt()
    // When the adjusted bottom is zero or negative, only the top offset counts; otherwise the two
    // are summed.
    val bottomOffset = if (finalExtraBottom > 0) extraTop + finalExtraBottom else extraTop

    return ComponentLayout(contentWidth, contentHeight, offsets, bottomOffset)
}

/**
 * Converts all four padding sides against the same total, unlike computeLayoutBounds, which uses
 * width for left/right and height for top/bottom.
 */
fun scaleInsets(padding: Padding?, totalPx: Int): Padding {
    val pLeft = percentOf(padding?.left ?: 0f, totalPx).toFloat()
    val pTop = percentOf(padding?.top ?: 0f, totalPx).toFloat()
    val pRight = percentOf(padding?.right ?: 0f, totalPx).toFloat()
    val pBottom = percentOf(padding?.bottom ?: 0f, totalPx).toFloat()
    return Padding(pLeft, pTop, pRight, pBottom)
}
/**
 * Matches the "action:" prefix case-insensitively and returns the whole entry, prefix included.
 */
fun List<String>.findActionEntry(): String? {
    return firstOrNull { it.startsWith("action:", ignoreCase = true) }
}
/**
 * Keeps the host and any existing path of domain, swaps its scheme for the given one, then appends
 * "android/<appId>/callback". An invalid domain is logged and yields null.
 */
fun buildCallbackUri(scheme: String, appId: String, domain: String): String? {
    // Validate domain
    if (!URLUtil.isValidUrl(domain)) {
        Log.e("l", "The Domain is invalid and the Callback URI will not be set. You used: $domain")
        return null
    }

    val callbackUri = Uri.parse(domain).buildUpon()
        .scheme(scheme)
        .appendPath("android")
        .appendPath(appId)
        .appendPath("callback")
        .build()

    Log.v("l", "The Callback URI is: $callbackUri")
    return callbackUri.toString()
}

/**
 * Joins error detail messages into one string with each message on its own line, prefixed by "\n -
 * ". For example, details with messages "a" and "b" give "\n - a\n - b".
 */
fun buildErrorMessage(errorInfo: ErrorInfo): String? {
    var message: String
    val detailErrors = errorInfo.details
    // A non-null details list takes precedence, even if it is empty or every message is null.
    // errorInfo.message is then ignored, and the result is null.
    if (detailErrors != null) {
        message = ""
        for (detail in detailErrors) {
            detail.message?.let { message = "$message\n - $it" }
        }
    } else {
        message = errorInfo.message ?: ""
    }
    return if (message == "") null else message
}
/**
 * Returns the first entry that starts with matchPrefix, ignoring case, so "display" would also
 * match "display:fullscreen".
 */
fun List<String>.findIgnoreCase(matchPrefix: String): String? = this.firstOrNull {
    it.startsWith(matchPrefix, ignoreCase = true)
}
/**
 * Case-sensitive lookup of "<prefix>:value" that returns the text after the first colon; for
 * example, prefix "lang" over "lang:en" gives "en". Entries starting with "action:" are excluded,
 * so prefix "action" always yields null.
 */
fun List<String>.findPrefixedValue(prefix: String): String? = this.firstOrNull { entry ->
    entry.startsWith("$prefix:") && !entry.startsWith("action:")
}?.let { entry -> entry.substring(entry.indexOf(":") + 1) }
/**
 * Both checks are prefix matches that ignore case, so any longer value starting with either option
 * also counts.
 */
fun List<String>.isFullscreen(): Boolean {
    return this.findIgnoreCase("display:fullscreen") != null ||
            this.findIgnoreCase("aspectratio:screen") != null
}
/**
 * Returns true only when every listed permission is granted; with no permissions given it returns
 * true.
 */
fun hasPermissions(context: Context?, vararg perms: String): Boolean {
    if (context == null) {
        throw IllegalArgumentException("Can't check permissions for null context")
    }
    for (perm in perms) {
        if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
            return false
        }
    }

    return true
}
fun List<String>.containsExact(value: String): Boolean = this.any { it == value }
/**
 * Despite the name, this is a case-insensitive prefix test, not a substring test.
 */
fun List<String>.containsIgnoreCase(value: String): Boolean = this.any { it.startsWith(value, ignoreCase = true) }
/**
 * A null sequence and an empty one both count as blank, because all() over no characters is true.
 */
fun CharSequence?.isBlank(): Boolean = this?.all { Character.isWhitespace(it) } ?: true


/**
 * Tells permission listeners about granted and denied permissions, then looks for methods
 * annotated with the given request code on each object and calls them if the permissions
 * in the request have all been granted.
 *
 * @param requestCode request code used to make the original permissions request
 * @param perms       permissions requested by the original call
 * @param grantResults list parallel to `perms` that indicates if the permission was granted
 * @param objects      objects whose methods we will try to invoke
 */
fun runAnnotatedMethods(requestCode: Int, perms: Array<out String>, grantResults: IntArray, vararg objects: Any) {
    // Make a collection of granted and denied permissions from the request.
    val granted: MutableList<String> = ArrayList()
    // grantResults is read by the same index as perms, so it must be at least as long as perms.
    val denied: MutableList<String> = ArrayList()
    var i = 0
    while (i < perms.size) {
        val perm = perms[i]
        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
            granted.add(perm)
        } else {
            denied.add(perm)
        }
        i++
    }
    for (`object` in objects) {
        // Listeners are notified independently, so a mixed result triggers both the granted and
        // the denied callback on the same object.
        if (!granted.isEmpty() && `object` is PermissionResultListener) {
            (`object` as PermissionResultListener).handlePermissionsGranted()
        }
        if (!denied.isEmpty() && `object` is PermissionResultListener) {
            (`object` as PermissionResultListener).handlePermissionsDenied(denied)
        }
        // Find all relevant annotated methods, and call them
        // Only proceed if all permissions are granted
        if (!granted.isEmpty() && denied.isEmpty()) {
            // Annotated methods run only when nothing was denied and at least one permission was
            // granted; an empty request runs nothing.
            var clazz: Class<*>? = `object`.javaClass

            // AndroidAnnotations-generated subclasses end with "_"; the annotations sit on their superclass
            val isViewHasViews = `object`.javaClass.simpleName.endsWith("_") && try {
                Class.forName("org.androidannotations.api.view.HasViews").isInstance(`object`)
            } catch (ex: ClassNotFoundException) {
                false
            }
            if (isViewHasViews) {
                clazz = clazz!!.superclass
            }
            // Walks up the whole class hierarchy, so annotated methods declared on superclasses
            // also run. Each method whose annotation value equals requestCode is invoked, in
            // declaredMethods order.
            while (clazz != null) {
                for (method in clazz.declaredMethods) {
                    val ann = method.getAnnotation(OnPermissionsGranted::class.java)
                    if (ann != null && ann.value == requestCode) {
                        // Method must take no parameters so that we can invoke it
                        if (method.parameterTypes.isNotEmpty()) {
                            // A matching method that takes parameters aborts the whole call, so
                            // any later matching methods are not invoked.
                            throw RuntimeException(
                                "Cannot execute method " + method.name +
                                        " because it is non-void method and/or has input parameters."
                            )
                        }
                        // Access and invocation failures, including exceptions thrown inside the
                        // annotated method, are logged and swallowed, so the loop moves on to the
                        // next method.
                        try {
                            // Make method accessible if private
                            if (!method.isAccessible) {
                                method.setAccessible(true)
                            }
                            method.invoke(`object`)
                        } catch (e: IllegalAccessException) {
                            Log.e("EasyPermissions", "runDefaultMethod:IllegalAccessException", e)
                        } catch (e: InvocationTargetException) {
                            Log.e("EasyPermissions", "runDefaultMethod:InvocationTargetException", e)
                        }
                    }
                }
                clazz = clazz.superclass
            }
        }
    }
}



/**
 * Concatenates the span texts into one string, applies each span's text transform to it, then
 * locates each span's text again to attach its style spans. Spans with no style or no text add no
 * formatting.
 */
fun buildStyledText(spans: List<TextSpan>): SpannableString {

    var combined = ""
    for (span in spans) {
        span.text?.let { combined += it }
    }

    for (span in spans) {

        val style = MapSupport.findStyle(span.styleId, false)
        // With a null style, the transformation is null and no branch matches, so the text stays
        // as it is.
        style?.textTransform.let { transformation ->
            when(transformation){
                "lower" -> {
                    span.text?.let {
                        val replacement = it.lowercase(Locale.getDefault())
                        // replace changes every occurrence of the span text in the combined
                        // string, including occurrences that come from other spans.
                        combined = combined.replace(it, replacement)
                    }
                }

                "upper" -> {
                    span.text?.let {
                        val replacement = it.uppercase(Locale.getDefault())
                        combined = combined.replace(it, replacement)
                    }
                }

                "title" -> {
                    span.text?.let {
                        // Title-cases each space-separated word; for example, "hello world"
                        // becomes "Hello World".
                        val replacement = it.split(" ").joinToString(" ") { w -> w.replaceFirstChar { c -> c.titlecase(Locale.getDefault()) } }
                        combined = combined.replace(it, replacement)
                    }
                }
            }
        }
    }

    val sb = SpannableString(combined)
    for (span in spans) {
        val style = MapSupport.findStyle(span.styleId, false)
        val text = span.text
        // The search ignores case because the transforms above may have changed the case of the
        // text in the combined string. Only the first match is styled, so repeated text styles the
        // same range again.
        if (style != null && text != null && sb.contains(text, ignoreCase = true)) {
            val start = sb.indexOf(text, ignoreCase = true)
            val end = start + text.length

            val color = style.color
            if (color != null) {
                val colorInt = ColorUtils.parseColorOrDefault(color)
                sb.setSpan(/* what = */ ForegroundColorSpan(colorInt), /* start = */ start, /* end = */ end, /* flags = */ 33)
            }
            val fontSize = style.fontSize
            if (fontSize != null) {
                sb.setSpan(AbsoluteSizeSpan(scaleDp(fontSize).toInt(), true), start, end, 33)
            }

            val spanStyle = style.italic
            // Italic needs an explicit true, while boldness comes from isBold, so a null italic
            // with a bold style gives plain BOLD.
            if (spanStyle == true && isBold(style)) {
                // Both bold and italic
                sb.setSpan(StyleSpan(Typeface.BOLD_ITALIC), start, end, 33)
            } else if (isBold(style)) {
                // Bold only
                sb.setSpan(StyleSpan(Typeface.BOLD), start, end, 33)
            } else if (spanStyle == true) {
                // Italic only
                sb.setSpan(StyleSpan(Typeface.ITALIC), start, end, 33)
            }

            val textSize = style.letterSpacing
            if (textSize != null && textSize != 0f) {
                // Scales the style's letter spacing by 8/100; for example, 50 becomes 4.0. A value
                // of 0 adds no span.
                sb.setSpan(LetterSpacingSpan(textSize.div(100).times(8)), start, end, 33)
            }

            val mutationType = style.textDecoration
            if (mutationType != null) {
                if (mutationType == "underline") {
                    sb.setSpan(UnderlineSpan(), start, end, 33)
                } else if (mutationType == "strike") {
                    sb.setSpan(StrikethroughSpan(), start, end, 33)
                }
            }

            span.url?.let {
                sb.setSpan(URLSpan(it), start, end, 33)
            }
        }
    }
    return sb
}

/**
 * Runs annotated callbacks right away if everything is already granted, shows a rationale if any
 * permission calls for one, and otherwise requests the permissions directly.
 */
fun BravoActivity.requestPermissionsWithRationale(rationale: String, requestCode: Int, vararg perms: String){

    val this_easyPermission = PermissionRequestHelper.of(this)
    val ctx = this_easyPermission.context()
    val positiveButton = ctx.getString(android.R.string.ok)
    val negativeButton = ctx.getString(android.R.string.cancel)

    // Check for permissions before dispatching the request
    if (hasPermissions(this_easyPermission.context(), *perms)) {
        // Fills in an all-granted result array so that the host activity's annotated methods for
        // requestCode run without a system request.
        runAnnotatedMethods(requestCode, perms, IntArray(perms.size) { PackageManager.PERMISSION_GRANTED }, this_easyPermission.host as Activity)
        return
    }

    // Check if we should show UX before making the request.
    for (perm in perms) {
        // run is inline, so the return inside it leaves the whole function. The first permission
        // that needs a rationale shows it once for the full permission list.
        run {
            if (this_easyPermission.shouldShowRationale(perm)) {
                this_easyPermission.showRationale(
                    rationale,
                    positiveButton,
                    negativeButton,
                    -1,
                    requestCode,
                    *perms
                )
                return
            }
        }
    }

    // No need to show UX. Just make the request.
    this_easyPermission.requestDirectly(requestCode, *perms)
}

private val UPPER_BEGIN = 'A'.code
private val UPPER_END = 'Z'.code

/**
 * ASCII-only lowercase conversion.
 */
fun String.toLowerAscii(): String {
    val length = this.length
    for (index in 0 until length) {
        val c = this[index].code
        if (c in UPPER_BEGIN..UPPER_END) {
            // Copies the unchanged prefix before the first uppercase letter, then converts the
            // rest. For example, "abC1" copies "ab" and then appends "c" and "1".
            return buildString(length) {
                append(this@toLowerAscii, 0, index)
                for (i in index until length) {
                    val ch = this@toLowerAscii[i].code
                    append(
                        if (ch in UPPER_BEGIN..UPPER_END) {
                            (ch xor 0x20).toChar()
                        } else {
                            this@toLowerAscii[i]
                        }
                    )
                }
            }
        }
    }
    return this
}

/**
 * Builds new preference and rationale objects on each call and passes them, with the default
 * helper provider, to SaltoHelpers.requestPermissions.
 */
fun Activity.requestPermissions(
    permissions: Array<Permission>,
    requestId: Int,
    callbacks: PermissionCallback
) {
    val prefs = PermissionPrefs(this)
    val rationale = PermissionRationale(this, prefs)
    SaltoHelpers.requestPermissions(this, PermissionDefaults.helperProvider, permissions, requestId, rationale, callbacks)
}

fun DialogLayout.dpToPx(dp: Int): Float {
    // Multiplies dp by the display density; for example, 8 dp at density 2.0 gives 16f.
    return TypedValue.applyDimension(
        /* unit = */ TypedValue.COMPLEX_UNIT_DIP,
        /* value = */ dp.toFloat(),
        /* metrics = */ resources.displayMetrics
    )
}


/**
 * Maps the credential to the matching provider request.
 *
 * @param appName value passed along with every provider request.
 */
@Throws(IllegalArgumentException::class)
fun AuthCredential.internalToAuthCredential(appName: String): zzags {
    // Builds the provider request for this credential type, passing appName on every branch.
    Preconditions.checkNotNull(this)
    val credential = this
    return when {
        // The more specific credential types are tested first, so the !is EmailCredential branch
        // is reached only by types that match none of them, and those throw.
        credential is GoogleCredential -> {
            return zzags(credential.idToken, credential.accessToken, "google.com", null, null, null, appName, null, null)
        }

        credential is FacebookCredential -> {
            return zzags(null, credential.accessToken, "facebook.com", null, null, null, appName, null, null)
        }

        credential is TwitterCredential -> {
            // Twitter also fills the secret slot, and Play Games uses only its auth code with no
            // token.
            return zzags(null, credential.accessToken, "twitter.com", null, credential.secret, null, appName, null, null)
        }

        credential is GithubCredential -> {
            return zzags(null, credential.accessToken, "github.com", null, null, null, appName, null, null)
        }

        credential is PlayGamesCredential -> {
            return zzags(null, null, "playgames.google.com", null, null, credential.authCode, appName, null, null)
        }

        credential !is EmailCredential -> throw IllegalArgumentException("Unsupported credential type.")

        else -> {
            // An email-type credential reuses its cached request when one exists; otherwise a new
            // request is built from all its fields, including the provider id it carries.
            return credential.cachedRequest
                ?: zzags(
                credential.idToken,
                credential.accessToken,
                credential.providerId,
                null,
                credential.secret,
                null,
                appName,
                credential.nonce,
                credential.pendingToken
            )
        }
    }
}
