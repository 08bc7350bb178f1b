package app.preview.render;

import dialogs.TouchUpAction;

import android.app.DatePickerDialog;
import android.view.MotionEvent;
import android.view.View;

/**
 * Runs its callback when the finger lifts. kind decides the callback type: TouchUpAction for ids
 * 0 and 1, DatePickerDialog otherwise.
 */
public final class TouchListener implements View.OnTouchListener {
    public final int kind;
    public final Object callback;

    public TouchListener(Object callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.kind) {
            case 0:
                // Actions other than ACTION_UP return false so the touch is not consumed
                // and the view keeps its normal handling.
                if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                ((TouchUpAction) this.callback).dispatch();
                return true;
            case 1:
                if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                ((TouchUpAction) this.callback).dispatch();
                return true;
            // Any other id needs a DatePickerDialog, or the cast fails.
            default:
                if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                ((DatePickerDialog) this.callback).show();
                return true;
        }
    }
}
