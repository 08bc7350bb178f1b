/*
 * Continuation frame for InitActivity.loadApp that holds the activity, the last resumed value and
 * the state label.
 */
package account;

import com.tormenix.previewer.activities.InitActivity;

import coroutine.ContinuationFrame;

public final class InitActivityContinuation extends ContinuationFrame {
    public Object result;
    public final InitActivity activity;
    public int label;

    public InitActivityContinuation(InitActivity initActivity, ContinuationFrame completion) {
        super(completion);
        this.activity = initActivity;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        // Sets the sign bit of the label, then re-enters loadApp with this frame so that it can
        // continue from the stored state.
        this.label |= Integer.MIN_VALUE;
        return InitActivity.loadApp(this.activity, this);
    }
}
