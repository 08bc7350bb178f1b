package account;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.widget.RelativeLayout;

import appcore.AppHandle;
import authcore.AuthUser;
import authcore.UserCallback;
import app.auth.FirebaseAuthHelper;
import app.auth.SignInCompleteListener;
import authimpl.UserRecord;
import com.tormenix.previewer.BravoApp;
import com.tormenix.previewer.activities.BravoActivity;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import connectors.EventConnector;
import connectors.EventConnectorImpl;
import app.util2.AppUtils;
import forms.FormConfig;
import app.support3.MultiHandler;
import http.HttpRequestBuilder;
import httpbody.RequestBodies;
import app.bravo.util.BravoUtils;
import listeners.EventBundleListener;
import loaders.Loader;
import loaders.LoaderFactory;
import loaders.LoaderRegistry;
import logging.Logger3;
import app.view.NavigationCallback;
import app.page.Page;
import app.deeplink.DeepLinkHandler;
import prefs.TokenStore;
import services.AppServices;
import streamloaders.StreamLoader;
import app.text.StringReplacer;
import views.ViewHelper;

import okhttp3.OkHttpClient;

    @Override
    public Loader build(LoaderRegistry registry) {
        return new StreamLoader((MultiHandler) this.payload);
    }

    @Override
    public void onEvent(Bundle bundle) {
        ((EventConnectorImpl) ((EventConnector) this.payload)).logEvent("clx", "_ae", bundle);
    }

    public CallbackHandler() {
        this.kind = 1;
        this.payload = new MultiHandler(26);
    }
