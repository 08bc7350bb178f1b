package callback;

import support.NotchListener;

public interface ResultCallback {
    /**
     * Single abstract method, so a lambda can implement this interface.
     */
    void onResult(NotchListener listener);
}
