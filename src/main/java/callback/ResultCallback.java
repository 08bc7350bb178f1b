/*
 * Single-method callback interface that hands a NotchListener to onResult.
 */
package callback;

import app.preview.render.NotchListener;

public interface ResultCallback {
    void onResult(NotchListener listener);
}
