/*
 * Serves three callback roles, chosen by kind and payload. As a navigation callback, kind 0
 * deletes the account from a BravoActivity, and any other kind forwards the choice to an
 * SslErrorHandler. As a loader factory, it builds a StreamLoader over a MultiHandler. As an event
 * listener, it logs bundles through an EventConnectorImpl. Each method casts the payload without
 * checking, so the payload's type must match the role the caller uses.
 */
package account;

import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.widget.RelativeLayout;

import app.auth.FirebaseAuthHelper;
import app.auth.SignInCompleteListener;
import com.tormenix.previewer.activities.BravoActivity;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import connectors.EventConnector;
import connectors.EventConnectorImpl;
import app.util2.AppUtils;
import app.form.FormConfig;
import app.support3.MultiHandler;
import app.bravo.util.BravoUtils;
import listeners.EventBundleListener;
import loaders.Loader;
import loaders.LoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import logging.Logger3;
import app.view.NavigationCallback;
import app.page.Page;
import app.deeplink.AppPrefs;
import services.AppServices;
import streamloaders.StreamLoader;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public final class CallbackHandler implements NavigationCallback, LoaderFactory, EventBundleListener {

    /**
     * 0 means the payload is a BravoActivity; onCancel and onProceed treat the payload as an
     * SslErrorHandler for any other value.
     */
    public final int kind;
    public final Object payload;

    public CallbackHandler(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    private void reset() {
    }

    @Override
    public void onCancel() {
        switch (this.kind) {
            // For kind 0, cancelling needs no action.
            case 0:
                break;
            default:
                ((SslErrorHandler) this.payload).cancel();
                break;
        }
    }

    @Override
    public Loader build(MultiModelLoaderFactory registry) {
        return new StreamLoader((MultiHandler) this.payload);
    }

    @Override
    public void onProceed() {
        switch (this.kind) {
            case 0:
                final BravoActivity activity = (BravoActivity) this.payload;
                // Demo sessions delete through the backend instead of Firebase. The overlay is
                // shown first, then an empty POST carrying the scoped access token is queued
                // asynchronously, and DeleteUserCallback handles the response.
                if (app.preview.util.AppHelpers.isSessionDemo()) {
                    View overlay = activity.loadingOverlay;
                    if (overlay != null) overlay.setVisibility(View.VISIBLE);
                    OkHttpClient client = AppServices.httpClient();
                    Request.Builder builder = new Request.Builder();
                    builder.header("Authorization", "Bearer " + AppPrefs.getString(BravoUtils.getScopedKey("access_token")));
                    builder.header("User-Agent", app.preview.util.AppSupport.userAgent(Boolean.FALSE, Boolean.FALSE));
                    // the backend's apps route, then me/delete_account
                    builder.url(app.preview.util.AppSupport.baseUrl() + "devices/apps/" + "me/delete_account");
                    // An empty byte array gives a zero-length body with no media type, because
                    // OkHttp requires a body for POST.
                    builder.post(RequestBody.create(new byte[0], null));
                    FirebasePerfOkHttpClient.enqueue(client.newCall(builder.build()),
                            new DeleteUserCallback(activity));
                } else if (AppUtils.isAuthFeatureEnabled()) {
                    // Read before the delete starts, so the completion listener gets this
                    // activity's form config.
                    final FormConfig formConfig = BravoActivity.getFormConfig(activity);
                    FirebaseAuth auth = FirebaseAuthHelper.INSTANCE.getAuth(activity, false);
                    if (auth != null) {
                        final FirebaseUser user = auth.getCurrentUser();
                        if (user != null) {
                            // delete only starts the removal, and the listener reacts when it
                            // finishes; the navigation below does not wait for it.
                            Task task = user.delete();
                            if (task != null) {
                                task.addOnCompleteListener(new SignInCompleteListener(activity, formConfig,
                                        1));
                            }
                        }
                    }
                    // The login page is shown whether or not a Firebase user existed; if no login
                    // page is found, only a log line is written.
                    Page page = AppUtils.findLoginPage();
                    if (page != null) {
                        app.preview.util.AppSupport.showPage(activity, page);
                        return;
                    }
                    Logger3.instance.log("No login page found");
                    return;
                } else {
                    Logger3.instance.log("logout-delete triggered but no firebase auth");
                }
                return;
            default:
                ((SslErrorHandler) this.payload).proceed();
                return;
        }
    }

    @Override
    public void onEvent(Bundle bundle) {
        ((EventConnectorImpl) ((EventConnector) this.payload)).logEvent("clx", "_ae", bundle);
    }

    /**
     * Builds the loader-factory form: kind 1 with a new MultiHandler. Every build call wraps that
     * same MultiHandler in a new StreamLoader.
     */
    public CallbackHandler() {
        this.kind = 1;
        this.payload = new MultiHandler(26);
    }
}
