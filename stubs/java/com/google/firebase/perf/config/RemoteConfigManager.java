// Stand-in for Firebase Performance's RemoteConfigManager (firebase-perf is not served): the one
// instance, holding no remote values.
package com.google.firebase.perf.config;

public final class RemoteConfigManager {
    private static final RemoteConfigManager instance = new RemoteConfigManager();

    private RemoteConfigManager() {
    }

    public static RemoteConfigManager getInstance() {
        return instance;
    }
}
