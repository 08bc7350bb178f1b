/*
 * Suspend block that resolves the AppConfig for the current app id. It reuses BravoApp.appConfig
 * unless that is null or a refresh is forced. Otherwise it tries the cached "current_json"
 * preference, and then fetches the config over HTTP from the base URL's devices/apps endpoint. A
 * failed request, a non-200 reply or most other errors fall back to PreviewUtils.getPreviewData(),
 * while a missing body or a parse I/O failure yields null.
 */
package account;

import app.preview.util.AppSupport;

import com.tormenix.previewer.BravoApp;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;

import kotlin.Unit;
import continuation.ResumeCallback;
import coroutine.SuspendBlock;
import data.DataUtils;
import functions.Lambda2;
import identity.AppIdentity;
import logging.Logger3;
import okhttp3.Response;
import okhttp3.ResponseBody;
import app.page.AppConfig;
import app.deeplink.AppPrefs;
import app.preview.util.PreviewUtils;
import kotlin.ResultKt;
import scope.TaskScope;
import services.AppServices;

public final class FetchAppConfigSuspend extends SuspendBlock implements Lambda2 {
    public FetchAppConfigSuspend(int arity, ResumeCallback completion) {
        super(arity, completion);
    }

    @Override
    public final ResumeCallback create(Object value, ResumeCallback completion) {
        return new FetchAppConfigSuspend(2, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((FetchAppConfigSuspend) create((TaskScope) scope, (ResumeCallback) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        AppConfig appConfig = BravoApp.appConfig;
        // A forced refresh bypasses both the in-memory config and the cached JSON.
        if (appConfig == null || AppIdentity.isRefreshForced()) {
            String string = AppPrefs.getString("current_json");
            if (string != null && DataUtils.isValidString(string) && !AppIdentity.isRefreshForced()) {
                return (AppConfig) AppServices.json().decodeFromString(AppConfig.Companion.serializer(), string);
            }
            try {
                String url = AppSupport.baseUrl().concat("devices/apps/").concat(AppIdentity.getAppId());
                // Runs the request synchronously through the Firebase performance wrapper, which
                // records its timing.
                Response response = FirebasePerfOkHttpClient.execute(AppServices.httpClient().newCall(AppSupport.getRequest(url, null, Boolean.TRUE)));
                ResponseBody body = response.body();
                String json = body != null ? body.string() : null;
                // The status is checked only after the body has been read, so any non-200 reply
                // returns preview data whatever the body holds.
                if (response.code() != 200) {
                    return PreviewUtils.getPreviewData();
                }
                // A 200 reply with no body yields null rather than preview data.
                if (json == null) {
                    return null;
                }
                try {
                    return (AppConfig) AppServices.json().decodeFromString(AppConfig.Companion.serializer(), json);
                } catch (Exception e) {
                    // Only I/O failures are logged here; anything else falls back to the preview data below
                    if (!(e instanceof IOException)) {
                        throw e;
                    }
                    Logger3.log.error("getJsonFromUrlAndParseIt: Error getting json: %s", e.getLocalizedMessage());
                    return null;
                }
            } catch (Exception unused) {
                return PreviewUtils.getPreviewData();
            }
        } else {
            // Re-reads the static field instead of reusing the local; both hold the same value
            // unless the field changed in between.
            appConfig = BravoApp.appConfig;
        }
        return appConfig;
    }
}
