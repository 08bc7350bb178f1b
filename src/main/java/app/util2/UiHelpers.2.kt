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
