/*
 * Holds the page and component ids, the text view, the action details and the action of one
 * input-select control until it is tapped. It then posts them together as a single event for
 * whatever subscribes to input selection.
 */
package app.preview.render;

import app.page.ActionDetails;
import app.page.Action;
import events.InputSelectAction;
import org.greenrobot.eventbus.EventBus;

import android.view.View;
import android.widget.TextView;

/**
 * Turns a tap into an InputSelectAction on the default EventBus. Every value is captured at
 * construction, and the clicked view is ignored.
 */
public final class InputSelectClickListener implements View.OnClickListener {
    public final Action action;
    public final TextView textView;
    public final ActionDetails details;
    public final String pageId;
    public final String componentId;

    public InputSelectClickListener(String pageId, String componentId, TextView textView, ActionDetails actionDetails, Action action) {
        this.pageId = pageId;
        this.componentId = componentId;
        this.textView = textView;
        this.details = actionDetails;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        // A new event is built on each tap, so repeated taps post separate events carrying the
        // same references.
        EventBus.getDefault().post(new InputSelectAction(this.pageId, this.componentId, this.textView, this.details, this.action));
    }
}
