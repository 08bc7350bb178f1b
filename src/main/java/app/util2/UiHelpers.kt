package app.util2

import app.callback.PermissionCallback
import app.error.ErrorInfo
import app.grant.OnPermissionsGranted
import app.grant.PermissionResultListener
import app.layout.ComponentLayout
import app.login.AuthCredential
import app.login.EmailCredential
import app.login.FacebookCredential
import app.login.GithubCredential
import app.login.GoogleCredential
import app.login.PlayGamesCredential
import app.login.TwitterCredential
import app.page.Padding
import app.page.TextSpan
import app.permissions.AppPermission
import app.permissions.PermissionDefaults
import app.permissions.PermissionRationale
import app.prefs.PermissionPrefs
import app.reflect.ThrowableReflection
import app.request.PermissionRequestHelper
import app.salto.SaltoHelpers
import app.sdk.SdkVersionInfo
import app.spans.LetterSpacingSpan
import app.style.StyleUtils
import app.support2.AppUtils
import app.text.StringUtils
import app.theme.StyleRepository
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
import android.util.TypedValue
import android.webkit.URLUtil
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.internal.main.DialogLayout
import com.tormenix.previewer.activities.BravoActivity
import com.google.android.gms.common.internal.G_2
import com.google.android.gms.internal.firebase_auth_api.zzags
import java.lang.reflect.InvocationTargetException
import java.util.Locale

const val DEFAULT_FLAGS = 0

fun Throwable.addSuppressedSafe(other: Throwable) {
    // addSuppressed throws IllegalArgumentException on self-suppression, so that case is dropped
    // here.
    if (this === other) return
    val sdkVersion = SdkVersionInfo.sdkVersion
    // An unknown SDK version takes the direct call.
    if (sdkVersion != null && sdkVersion < 19) {
        // Older platforms lack Throwable.addSuppressed, so the reflected method is used
        ThrowableReflection.addSuppressed?.invoke(this, other)
    } else {
        addSuppressed(other)
    }
}
fun Activity.requestPermissions(
    permissions: Array<AppPermission>,
    requestId: Int,
    callbacks: PermissionCallback
) {
    val prefs = PermissionPrefs(this)
    val rationale = PermissionRationale(this, prefs)
    SaltoHelpers.requestPermissions(this, PermissionDefaults.handler, permissions, requestId, rationale, callbacks)
}

/**
 * The dp value is multiplied by the display density. For example, 8 dp at density 2.0 gives 16f.
 */
fun DialogLayout.dpToPx(dp: Int): Float {
    return TypedValue.applyDimension(
        /* unit = */ TypedValue.COMPLEX_UNIT_DIP,
        /* value = */ dp.toFloat(),
        /* metrics = */ resources.displayMetrics
    )
}
fun buildCallbackUri(scheme: String, appId: String, domain: String): String? {
    // Validate domain
    if (!URLUtil.isValidUrl(domain)) {
        Log.e("l", "The Domain is invalid and the Callback URI will not be set. You used: $domain")
        return null
    }

    // The given scheme replaces the domain's own, and any path on the domain stays ahead of
    // android/appId/callback.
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
 * A null context throws, and an empty perms list counts as granted.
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
    val denied: MutableList<String> = ArrayList()
    var i = 0
    // grantResults must be at least as long as perms, or indexing throws.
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
        // Listeners hear about granted permissions even when others were denied, so one object can
        // receive both callbacks for the same request.
        if (!granted.isEmpty() && `object` is PermissionResultListener) {
            (`object` as BravoActivity).handlePermissionsGranted()
        }
        if (!denied.isEmpty() && `object` is PermissionResultListener) {
            (`object` as BravoActivity).handlePermissionsDenied(denied)
        }
        // Find all relevant annotated methods, and call them
        // Only proceed if all permissions are granted
        if (!granted.isEmpty() && denied.isEmpty()) {
            var clazz: Class<*>? = `object`.javaClass

            // AndroidAnnotations-generated subclasses end with "_"; the annotations sit on their superclass
            val isViewHasViews = `object`.javaClass.simpleName.endsWith("_") && try {
                // If the AndroidAnnotations runtime is not on the classpath, the object is treated
                // as a plain class.
                Class.forName("org.androidannotations.api.view.HasViews").isInstance(`object`)
            } catch (ex: ClassNotFoundException) {
                false
            }
            if (isViewHasViews) {
                clazz = clazz!!.superclass
            }
            // This walks up to Object, so inherited and private annotated methods with a matching
            // code are invoked too.
            while (clazz != null) {
                for (method in clazz.declaredMethods) {
                    val ann = method.getAnnotation(OnPermissionsGranted::class.java)
                    if (ann != null && ann.value == requestCode) {
                        // Method must take no parameters so that we can invoke it
                        if (method.parameterTypes.isNotEmpty()) {
                            // A matching method that takes parameters aborts the whole dispatch,
                            // so later methods and objects are not reached.
                            throw RuntimeException(
                                "Cannot execute method " + method.name +
                                        " because it is non-void method and/or has input parameters."
                            )
                        }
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



fun BravoActivity.requestPermissionsWithRationale(rationale: String, requestCode: Int, vararg perms: String){

    val this_easyPermission = PermissionRequestHelper.of(this)
    val ctx = this_easyPermission.context()
    val positiveButton = ctx.getString(android.R.string.ok)
    val negativeButton = ctx.getString(android.R.string.cancel)

    // Check for permissions before dispatching the request
    if (hasPermissions(this_easyPermission.context(), *perms)) {
        // When everything is already granted, the system request is skipped and annotated methods
        // on the host run as if the user had granted all perms.
        runAnnotatedMethods(requestCode, perms, IntArray(perms.size) { PackageManager.PERMISSION_GRANTED }, this_easyPermission.host as Activity)
        return
    }

    // Check if we should show UX before making the request.
    for (perm in perms) {
        // run is inline, so this return leaves the whole function: the first permission that needs
        // a rationale shows one dialog for all perms, and no direct request is made.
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

/**
 * Maps the credential to the matching provider request.
 *
 * @param appName value passed along with every provider request.
 */
@Throws(IllegalArgumentException::class)
fun AuthCredential.internalToAuthCredential(appName: String): zzags {
    G_2.h(this)
    val credential = this
    return when {
        credential is GoogleCredential -> {
            return zzags(credential.idToken, credential.accessToken, "google.com", null, null, null, appName, null, null)
        }

        credential is FacebookCredential -> {
            return zzags(null, credential.accessToken, "facebook.com", null, null, null, appName, null, null)
        }

        credential is TwitterCredential -> {
            return zzags(null, credential.accessToken, "twitter.com", null, credential.secret, null, appName, null, null)
        }

        credential is GithubCredential -> {
            return zzags(null, credential.accessToken, "github.com", null, null, null, appName, null, null)
        }

        credential is PlayGamesCredential -> {
            return zzags(null, null, "playgames.google.com", null, null, credential.authCode, appName, null, null)
        }

        // Any type not listed above, other than EmailCredential, is rejected.
        credential !is EmailCredential -> throw IllegalArgumentException("Unsupported credential type.")

        else -> {
            // A cached request on an email credential is reused as it is, so appName is not
            // applied to it.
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
