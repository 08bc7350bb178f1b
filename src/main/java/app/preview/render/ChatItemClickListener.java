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
public final class ChatItemClickListener implements View.OnClickListener {
    public final Action item;
    public final TextView textView;
    public final ActionDetails details;
    public final String url;
    public final String urls;

    public ChatItemClickListener(String url, String urls, TextView textView, ActionDetails actionDetails, Action action) {
        this.url = url;
        this.urls = urls;
        this.textView = textView;
        this.details = actionDetails;
        this.item = action;
    }

    @Override
    public final void onClick(View view) {
        EventBus.getDefault().post(new InputSelectAction(this.url, this.urls, this.textView, this.details, this.item));
    }
}
