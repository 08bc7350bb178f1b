package app.preview.render;

import org.greenrobot.eventbus.EventBus;
import app.page.ActionContext;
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
        // A non-null blockId wins over the id given at construction.
        String containerId = actionContext.getBlockId() != null ? actionContext.getBlockId() : this.context;
        // Sends the view captured at construction, not the clicked one, and tags the interaction
        // as "tap".
        hub.post(ActionUtils.createAction(actionContext.action, this.title, containerId, null, actionContext.getHref(), actionContext.getHrefRemote(), actionContext.tags, actionContext.id, actionContext.getName(), actionContext.getType(), this.view, null, "tap", actionContext.requires, actionContext.details, null));
    }
}
