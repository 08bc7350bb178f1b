/*
 * Holds a provider slot that starts as EMPTY, whose get answers null, and the handler to tell when
 * a real provider takes its place.
 */
package providers;

import com.google.firebase.inject.Provider;

/** A value provided once, later (the shape of firebase-components' internal OptionalProvider): the handler waiting hears it then. */
public final class OnceProvider {
    public interface Handler {
        void onProvided(Provider<Object> provider);
    }

    public static final Provider<Object> EMPTY = () -> null;
    public Handler handler;
    public volatile Provider<Object> provider = EMPTY;
}
