/*
 * Suspend block that supplies the AppConfig for a user app. It logs the app id and returns
 * BravoApp.appConfig when that is already set. Otherwise it decodes the cached "current_json"
 * preference, and only when that is missing or invalid does it parse the config from the base
 * URL's devices/apps endpoint with the flag false. Unlike FetchAppConfigSuspend, it has no
 * forced-refresh path and no preview fallback.
 */
package account;

import app.preview.util.AppSupport;

import com.tormenix.previewer.BravoApp;

import kotlin.Unit;
import continuation.ResumeCallback;
import coroutine.SuspendBlock;
import data.DataUtils;
import functions.Lambda2;
import identity.AppIdentity;
import logging.Logger3;
import app.page.AppConfig;
import app.deeplink.AppPrefs;
import app.preview.util.PreviewUtils;
import kotlin.ResultKt;
import scope.TaskScope;
import services.AppServices;

public final class LoadCachedAppSuspend extends SuspendBlock implements Lambda2 {
    public LoadCachedAppSuspend(int arity, ResumeCallback completion) {
        super(arity, completion);
    }

    @Override
    public final ResumeCallback create(Object value, ResumeCallback completion) {
        return new LoadCachedAppSuspend(2, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((LoadCachedAppSuspend) create((TaskScope) scope, (ResumeCallback) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        Logger3.log.debug("USER APP (Not Showcase Viewer) with id: %s", AppIdentity.getAppId());
        AppConfig appConfig = BravoApp.appConfig;
        if (appConfig == null) {
            String string = AppPrefs.getString("current_json");
            // A null string and a string that DataUtils.isValidString rejects both send the call
            // to the network.
            if (string == null || !DataUtils.isValidString(string)) {
                return PreviewUtils.parseJsonFromUrl(AppSupport.baseUrl().concat("devices/apps/").concat(AppIdentity.getAppId()), Boolean.FALSE);
            }
            return (AppConfig) AppServices.json().decodeFromString(AppConfig.Companion.serializer(), string);
        }
        return appConfig;
    }
}
