package app.preview.render;

import org.greenrobot.eventbus.EventBus;
import app.page.ActionContext;
import app.page.ActionDetails;
import app.util.ActionUtils;

import android.view.View;

/**
 * On a tap, posts an action built from the stored message context.
 */
public final class MessageClickListener implements View.OnClickListener {
    public final String context;
    public final ActionContext message;
    public final String title;
    public final View view;

    public MessageClickListener(ActionContext actionContext, View view, String title, String context) {
        this.message = actionContext;
        this.title = title;
        this.context = context;
        this.view = view;
    }

    @Override
    public final void onClick(View view) {
        EventBus hub = EventBus.getDefault();
        ActionContext actionContext = this.message;
        // A non-null fallbackText wins over the text given at construction.
        String str = actionContext.getBlockId() != null ? actionContext.getBlockId() : this.context;
        String str2 = actionContext.getType();
        ActionDetails actionDetails = actionContext.details;
        View view2 = this.view;
        // Sends the view captured at construction, not the clicked one, and tags the interaction
        // as "tap".
        hub.post(ActionUtils.createAction(actionContext.action, this.title, str, null, actionContext.getHref(), actionContext.getHrefRemote(), actionContext.tags, actionContext.id, actionContext.getName(), str2, view2, null, "tap", actionContext.requires, actionDetails, null));
    }
}
