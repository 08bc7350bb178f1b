/*
 * Holds a set of values resolved from providers; providers that arrive before resolution wait in
 * pending.
 */
package providers;

import com.google.firebase.inject.Provider;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** A set filled from providers (the shape of firebase-components' internal LazySet): values is null until resolved, providers added before wait in pending. */
public final class ProviderSet {
    public volatile Set<Object> values;
    /**
     * A concurrent set view, so providers can be added from several threads without locking.
     */
    public final Set<Provider<Object>> pending = Collections.newSetFromMap(new ConcurrentHashMap<>());
}
