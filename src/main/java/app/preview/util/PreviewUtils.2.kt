@file:JvmName("PreviewUtilsAuthMaps")
package app.preview.util

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import android.text.TextUtils
import app.deeplink.AppPrefs
import app.log.Logger3
import app.login.AuthInfo
import app.login.PhoneAuthInfo
import app.login.TotpAuthInfo
import app.maps.MapFactory
import app.maps.holder.MapHolder
import app.maps.model.MapRequest
import app.messaging.getMessagingPreferences
import app.page.AppConfig
import app.util2.AppUtils
import com.tormenix.previewer.BravoApp
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.internal.firebase_auth_api.zzafq
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import design.vitaminak.myfirst150wordslite.R
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.encoding.Encoder
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.internal.checkOffsetAndCount
import java.io.IOException
import java.net.UnknownHostException
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import kotlin.reflect.KClass



fun initNotificationDelegation(context: Context) {
    if (context.getMessagingPreferences().getBoolean("proxy_notification_initialized", false)) return

    val enabled = try {
        val applicationContext = context.applicationContext
        val applicationInfo = applicationContext.packageManager?.getApplicationInfo(applicationContext.packageName, PackageManager.GET_META_DATA)
        val metaData = applicationInfo?.metaData
        // A missing metadata key or a failed package lookup leaves delegation enabled.
        if (metaData != null && metaData.containsKey("firebase_messaging_notification_delegation_enabled")) {
            applicationInfo.metaData.getBoolean("firebase_messaging_notification_delegation_enabled")
        } else {
            true
        }
    } catch (e: PackageManager.NameNotFoundException) {
        true
    }

    // Delegation is only applied from Android Q; older versions get an already finished task.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        val source = TaskCompletionSource<Void?>()
        com.google.firebase.messaging.t_2(context, enabled, source).run()
        source.task
    } else {
        Tasks.forResult<Void?>(null)
    }
}


fun newMapHolder(request: MapRequest): MapHolder = MapHolder().apply {
    map = MapFactory.createMap(this, this, request)
}



/**
 * Null or empty input gives a new empty list; entries that convert to null are dropped.
 */
fun List<zzafq>?.convertAuthInfos(): ArrayList<AuthInfo> = this?.let {
    if (it.isEmpty()) {
        java.util.ArrayList()
    } else {
        it.mapNotNullTo(ArrayList()) { it1 ->
            val authInfo: AuthInfo? = it1.convertAuthInfo()
            authInfo
        }
    }
} ?: java.util.ArrayList()

public fun zzafq?.convertAuthInfo(): AuthInfo? = this?.let {
    when {
        // Phone is checked first, so an entry that has both a phone number and zzb() becomes a
        // PhoneAuthInfo.
        !TextUtils.isEmpty(it.zze()) ->
            it.zzc().let { displayName ->
                it.zzd().let { factorId ->
                    it.zza().let { enrollmentTimestamp ->
                        it.zze().let { phoneNumber ->
                            Preconditions.checkNotEmpty(phoneNumber)
                            PhoneAuthInfo(factorId, displayName, enrollmentTimestamp, phoneNumber)
                        }
                    }
                }
            }
        it.zzb() != null ->
            it.zzc().let { displayName ->
                it.zzd().let { factorId ->
                    it.zza().let { enrollmentTimestamp ->
                        it.zzb().let { totpInfo ->
                            Preconditions.checkNotNull(totpInfo, "totpInfo cannot be null.")
                            TotpAuthInfo(factorId, displayName, enrollmentTimestamp, totpInfo)
                        }
                    }
                }
            }
        else -> null
    }
}

