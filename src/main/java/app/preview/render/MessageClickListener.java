/*
 * Handles a tap by building an action from the stored component with ActionUtils.createAction and
 * posting it to the default EventBus.
 */
package app.preview.render;

import org.greenrobot.eventbus.EventBus;
import app.page.Component;
import app.util.ActionUtils;

import android.view.View;

/**
 * On a tap, posts an action built from the stored component.
 */
public final class MessageClickListener implements View.OnClickListener {
    public final String context;
    public final Component component;
    public final String title;
    public final View view;

    public MessageClickListener(Component component, View view, String title, String context) {
        this.component = component;
        this.title = title;
        this.context = context;
        this.view = view;
    }

    @Override
    public final void onClick(View view) {
        EventBus hub = EventBus.getDefault();
        Component component = this.component;
        // A non-null blockId wins over the id given at construction.
        String containerId = component.getBlockId() != null ? component.getBlockId() : this.context;
        // Besides the title and chosen container id, the action gets the component's href, remote
        // href, tags, id, name, type, requires and details. It also gets the view given at
        // construction rather than the clicked one, and the fixed trigger "tap".
        hub.post(ActionUtils.createAction(component.action, this.title, containerId, null, component.getHref(), component.getHrefRemote(), component.tags, component.id, component.getName(), component.getType(), this.view, null, "tap", component.requires, component.details, null));
    }
}
