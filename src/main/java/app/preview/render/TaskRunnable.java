/*
 * Holds two views, an activity and a page. When run, it passes the first view, the activity, the
 * page id and the page layers to PageLayoutKt.addLayers, along with the current height of the
 * second view.
 */
package app.preview.render;

import app.page.Page;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * Adds a page's layers to its view once the view is laid out.
 */
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object host;
    public final Object source;
    public final Object receiver;
    public final Object payload;

    public TaskRunnable(View view, FragmentActivity fragmentActivity, Page page, View view2) {
        this.kind = 0;
        this.host = view;
        this.receiver = fragmentActivity;
        this.payload = page;
        this.source = view2;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // The only constructor sets kind to 0, so this default branch is the one that runs.
            default:
                View view = (View) this.source;
                Page page = (Page) this.payload;
                // A null page sends null for both id and layers instead of failing. The second
                // view's height is read when run, so it must be laid out by then.
                String pageId = page != null ? page.id : null;
                PageLayoutKt.addLayers((View) this.host, (FragmentActivity) this.receiver, pageId, page != null ? page.layers : null, Integer.valueOf(view.getHeight()));
                return;
        }
    }
}
