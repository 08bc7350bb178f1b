package app.preview.render;

import android.view.View;

public final class VisibilityRunnable implements Runnable {
    public final int kind;
    public final View view;

    public VisibilityRunnable(View view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // Ids 0 to 2 set GONE, VISIBLE and INVISIBLE. Id 3 enables the view.
            case 0:
                this.view.setVisibility(View.GONE);
                return;
            case 1:
                this.view.setVisibility(View.VISIBLE);
                return;
            case 2:
                this.view.setVisibility(View.INVISIBLE);
                return;
            case 3:
                this.view.setEnabled(true);
                return;
            // Every id above 3 lands here and lays the view out again.
            default:
                this.view.requestLayout();
                return;
        }
    }
}
