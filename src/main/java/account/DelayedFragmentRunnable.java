/*
 * Attaches a fragment to a layout on a BravoActivity after a delay. A step-0 instance posts a
 * step-1 copy of itself to the main looper 400 ms later, and that copy does the attach.
 */
package account;

import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.tormenix.previewer.activities.BravoActivity;

public final class DelayedFragmentRunnable implements Runnable {
    public final int step;
    public final BravoActivity activity;
    public final Fragment fragment;
    public final RelativeLayout layout;

    public DelayedFragmentRunnable(BravoActivity activity, Fragment fragment, RelativeLayout layout, int step) {
        this.step = step;
        this.activity = activity;
        this.fragment = fragment;
        this.layout = layout;
    }

    @Override
    public final void run() {
        // Any step other than 0 attaches at once, so construct with 1 to skip the delay.
        switch (this.step) {
            case 0:
                new Handler(Looper.getMainLooper()).postDelayed(new DelayedFragmentRunnable(this.activity, this.fragment, this.layout, 1), 400);
                return;
            default:
                this.activity.attachFragment(this.fragment, this.layout);
                return;
        }
    }
}
