package app.salto

import app.util.ActionUtils
import app.util.ActionUtils
import android.content.Context
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import binder.ActionAnimatorListener
import app.preview.render.ComponentBinder
import app.bravo.util.BravoUtils
import client.HttpClientProvider
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.tormenix.previewer.BravoApp
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import events.CloseAction
import events.CustomAction
import app.media.gif.MultiServiceFactory
import app.map.util.MapSupport
import app.page.ActionContext
import app.page.Page
import network.HttpRequestBuilder
import permission.Permission
import permission.PermissionObserver
import app.deeplink.AppPrefs
import preview.PreviewUtil
import app.remoteconfig.RemoteConfigFetcher
import request.PermissionRequest
import request.RetainedHelper
import app.helpers.AppUtils
import java.io.IOException
import java.math.BigDecimal
import java.math.BigInteger
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

import binder.ActionAnimatorListener
import client.HttpClientProvider
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import events.CloseAction
import events.CustomAction
import app.media.gif.MultiServiceFactory
import network.HttpRequestBuilder
import permission.Permission
import permission.PermissionObserver
import app.deeplink.AppPrefs
import preview.PreviewUtil
import app.remoteconfig.RemoteConfigFetcher
import request.PermissionRequest
import request.RetainedHelper
import app.helpers.AppUtils

var previewUtil: PreviewUtil? = null


fun requestPermissions(
    target: Any,
    helperProvider: (Any) -> Any,
    permissions: Array<Permission>,
    requestCode: Int,
    observer: PermissionObserver,
    callback: (Any) -> Any,
) {
    permissions.joinToString()
    permissions.forEach { permission -> observer.onRequested(permission) }

    val pendingRequest = MultiServiceFactory.getInstance().pendingRequest
    // List equality is order-sensitive, so the same permissions in another order start a separate
    // request.
    if (pendingRequest != null && pendingRequest.permissions == permissions.toList()) {
        permissions.joinToString()
        pendingRequest.callbacks.add(callback)
        return
    }

    val newRequest = PermissionRequest(permissions.toList(), requestCode, mutableListOf(callback))
    // Only the first request launches; later distinct requests wait in the queue.
    if (pendingRequest == null) {
        MultiServiceFactory.getInstance().pendingRequest = newRequest
        (helperProvider(target) as RetainedHelper).launch(newRequest)
    } else {
        if (pendingRequest.requestCode == requestCode) {
            // Keeps a queued request's code apart from the pending one's: pending 5 and new 5
            // queue as 6.
            newRequest.requestCode = requestCode + 1
        }
        val requestQueue = MultiServiceFactory.getInstance().requestQueue
        synchronized(requestQueue.c) {
            requestQueue.b.add(newRequest)
        }
    }
}


fun verifyIdToken(
    token: com.auth0.android.request.internal.e,
    options: RemoteConfigFetcher,
) {
    val verified = (options.secondary as a0.b_2?)?.let { verifier ->
        val algorithms = verifier.a
        val algorithm = token.d
        // "none" is refused even when the allowed list contains it.
        if (!algorithms.contains(algorithm) || "none".equals(algorithm, ignoreCase = true)) {
            val message = if (algorithms.size == 1) {
                "Signature algorithm of \"" + algorithm + "\" is not supported. Expected the ID token to be signed with " + algorithms[0] + "."
            } else {
                "Signature algorithm of \"" + algorithm + "\" is not supported. Expected the ID token to be signed with any of " + algorithms + "."
            }
            throw a0.p(message)
        }
        val signature = verifier.b
        val parts = token.c
        // The signed content is the first two parts joined by a dot; the third part is the
        // URL-safe Base64 signature.
        val content = (parts[0] + "." + parts[1]).toByteArray(Charsets.UTF_8)
        var valid = false
        try {
            val signatureBytes = Base64.decode(parts[2], Base64.URL_SAFE or Base64.NO_WRAP)
            signature.update(content)
            valid = signature.verify(signatureBytes)
        } catch (e: Exception) {
            // a signature that cannot be decoded or checked counts as invalid
        }
        if (!valid) {
            throw a0.s_2("Invalid ID token signature.")
        }
        Unit
    }

    // verified is null only when options.secondary was null, so a missing verifier fails before
    // any claim is checked.
    verified ?: throw a0.E_2("Signature Verifier should not be null")

    val issuer = token.g
    // Claims are checked in a fixed order and the first failure throws, so a token failing several
    // checks reports only the earliest.
    if (TextUtils.isEmpty(issuer)) {
        throw a0.u_2("Issuer (iss) claim must be a string present in the ID token")
    } else {
        val expectedIssuer = options.registry as String
        if (issuer != expectedIssuer) {
            throw a0.t_2("Issuer (iss) claim mismatch in the ID token, expected \"" + expectedIssuer + "\", found \"" + issuer + "\"")
        } else if (TextUtils.isEmpty(token.f)) {
            throw a0.F_2("Subject (sub) claim must be a string present in the ID token")
        } else {
            val audience = token.o
            if (audience.isEmpty()) {
                throw a0.d_2("Audience (aud) claim must be a string or array of strings present in the ID token")
            } else {
                val expectedAudience = options.primary as String
                if (!audience.contains(expectedAudience)) {
                    throw a0.c("Audience (aud) claim mismatch in the ID token; expected \"" + expectedAudience + "\" but was not one of \"" + audience + "\"")
                } else {
                    val instance = Calendar.getInstance()
                    // options.random, when set, replaces the clock as the current time.
                    val now = (options.random as Date?) ?: instance.time
                    val expiresAt = token.l
                    if (expiresAt == null) {
                        throw a0.n_2("Expiration Time (exp) claim must be a number present in the ID token")
                    } else {
                        instance.time = expiresAt
                        // Field 13 is Calendar.SECOND, giving 60 seconds of leeway. Example: exp
                        // at 1000 s still passes at 1059 s.
                        instance.add(13, 60)
                        val expiration = instance.time
                        if (now.after(expiration)) {
                            throw a0.q_2("Expiration Time (exp) claim error in the ID token; current time (" + now.time / 1000 + ") is after expiration time (" + expiration.time / 1000 + ")")
                        } else if (token.k == null) {
                            throw a0.o_2("Issued At (iat) claim must be a number present in the ID token")
                        } else {
                            // The nonce is checked only when an expected nonce is supplied.
                            if ((options.listeners as String?) != null) {
                                val nonce = token.h
                                if (TextUtils.isEmpty(nonce)) {
                                    throw a0.x_2("Nonce (nonce) claim must be a string present in the ID token")
                                }
                                if ((options.listeners as String) != nonce) {
                                    throw a0.w_2("Nonce (nonce) claim mismatch in the ID token; expected \"" + (options.listeners as String) + "\", found \"" + nonce + "\"")
                                }
                            }
                            val organization = options.scope as String?
                            if (organization != null) {
                                val pattern = "org_"
                                // An expected value starting with "org_" is matched against org_id
                                // exactly; any other value is lowercased with Locale.ROOT and
                                // matched against org_name as stored, so "MyTeam" matches
                                // "myteam".
                                if (organization.startsWith(pattern, ignoreCase = false)) {
                                    val organizationId = token.i
                                    if (TextUtils.isEmpty(organizationId)) {
                                        throw a0.A_2("Organization Id (org_id) claim must be a string present in the ID token")
                                    } else if (organization != organizationId) {
                                        throw a0.z_2("Organization Id (org_id) claim mismatch in the ID token; expected \"" + organization + "\", found \"" + organizationId + "\"")
                                    }
                                } else {
                                    val organizationName = token.j
                                    if (TextUtils.isEmpty(organizationName)) {
                                        throw a0.C_2("Organization Name (org_name) claim must be a string present in the ID token")
                                    }
                                    val lowercaseOrganization = organization.lowercase(Locale.ROOT)
                                    if (lowercaseOrganization != organizationName) {
                                        throw a0.B_2("Organization Name (org_name) claim mismatch in the ID token; expected \"" + organization + "\", found \"" + organizationName + "\"")
                                    }
                                }
                            }
                            // azp is required only when aud has more than one value, and it must
                            // equal the expected audience.
                            if (audience.size > 1) {
                                val authorizedParty = token.m
                                if (TextUtils.isEmpty(authorizedParty)) {
                                    throw a0.h("Authorized Party (azp) claim must be a string present in the ID token when Audience (aud) claim has multiple values")
                                }
                                if (expectedAudience != authorizedParty) {
                                    throw a0.g("Authorized Party (azp) claim mismatch in the ID token; expected \"" + expectedAudience + "\", found \"" + authorizedParty + "\"")
                                }
                            }
                            if ((options.executor as Int?) != null) {
                                val authTime =
                                    token.n ?: throw a0.f("Authentication Time (auth_time) claim must be a number present in the ID token when Max Age (max_age) is specified")
                                instance.time = authTime
                                val maxAge = options.executor as Int
                                instance.add(
                                    13,
                                    maxAge
                                )
                                // The limit is auth_time plus max_age plus 60 seconds. Example:
                                // max_age 300 rejects once 360 seconds have passed since
                                // auth_time.
                                instance.add(13, 60)
                                val lastAuthLimit = instance.time
                                if (now.after(lastAuthLimit)) {
                                    throw a0.e("Authentication Time (auth_time) claim in the ID token indicates that too much time has passed since the last end-user authentication. Current time (" + now.time / 1000 + ") is after last auth at (" + lastAuthLimit.time / 1000 + ")")
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}


fun isSlideMenu(): Boolean {
    // Both "menu:slide" and "menu:side" count as a slide menu.
    return getMenuType() == "menu:slide" || getMenuType() == "menu:side"
}

fun getFirstMenuItem(): Page? {
    // Null links in the chain give null, but an empty page list makes get(0) throw.
    return BravoApp.appData?.config?.pageList?.pages?.get(0)
}


fun getMenuType(): String {
    // With no first page the type falls back to slide, so isSlideMenu returns true.
    return getFirstMenuItem()?.type ?: "menu:slide"
}

fun configureAnimation(action: ActionContext, view: LottieAnimationView, tag: String) {
    // Any repeat mode other than "once", null included, loops forever.
    if (action.style?.repeatMode != "once") {
        view.repeatCount = LottieDrawable.INFINITE
    }

    if (action.style?.minFrame != null) {
        view.setMinFrame(action.style?.minFrame!!)
    }

    if (action.style?.maxFrame != null) {
        view.setMaxFrame(action.style?.maxFrame!!)
    }

    if (ComponentBinder.hasEndAction(action)) {
        view.addAnimatorListener(ActionAnimatorListener(action, view, tag))
    }

    view.playAnimation()
}

