package app.preview.render;

import app.page.Page;
import transport.EventPayload;
import transport.TransportEvent;
import backends.BackendHandle;
import encoding.EventEncoder;
import scheduling.EventScheduler;
import callbacks.ResultCallbackHandler;
import executors.Executor2;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.util.logging.Logger;

/**
 * Each constructor fixes the job. Id 0 adds page layers to a view, and id 1 schedules a transport
 * event.
 */
public final class TaskRunnable implements Runnable {
    public final int classId;
    public final Object host;
    public final Object source;
    public final Object receiver;
    public final Object payload;

    public TaskRunnable(View view, FragmentActivity fragmentActivity, Page page, View view2) {
        this.classId = 0;
        this.host = view;
        this.receiver = fragmentActivity;
        this.payload = page;
        this.source = view2;
    }

    public TaskRunnable(EventScheduler eventScheduler, TransportEvent transportEvent, ResultCallbackHandler resultCallbackHandler, EventPayload eventPayload) {
        this.classId = 1;
        this.host = eventScheduler;
        this.source = transportEvent;
        this.receiver = resultCallbackHandler;
        this.payload = eventPayload;
    }

    @Override
    public final void run() {
        switch (this.classId) {
            case 0:
                // A null page passes a null id and null layers. The height is read when the
                // runnable runs and is 0 if the view has not been laid out yet.
                View view = (View) this.source;
                Page page = (Page) this.payload;
                String str = page != null ? page.id : null;
                PageLayoutKt.addLayers((View) this.host, (FragmentActivity) this.receiver, str, page != null ? page.layers : null, Integer.valueOf(view.getHeight()));
                return;
            default:
                EventScheduler eventScheduler = (EventScheduler) this.host;
                TransportEvent transportEvent = (TransportEvent) this.source;
                String str2 = transportEvent.backend;
                ResultCallbackHandler resultCallbackHandler = (ResultCallbackHandler) this.receiver;
                EventPayload eventPayload = (EventPayload) this.payload;
                // Throws NullPointerException here when the scheduler is null, before any callback
                // is made.
                eventScheduler.getClass();
                Logger logger = EventScheduler.logger;
                try {
                    BackendHandle backendHandle = eventScheduler.registry.get(str2);
                    // An unregistered backend name is logged and reported to the callback as
                    // IllegalArgumentException. Nothing reaches the executor.
                    if (backendHandle == null) {
                        String format = String.format("Transport backend '%s' is not registered", str2);
                        logger.warning(format);
                        resultCallbackHandler.complete(new IllegalArgumentException(format));
                        return;
                    }
                    ((Executor2) eventScheduler.executor).execute(new com.google.firebase.messaging.p(eventScheduler, transportEvent, ((EventEncoder) backendHandle).encode(eventPayload), 1));
                    // Success means only that the task was handed to the executor, not that it has
                    // run.
                    resultCallbackHandler.complete(null);
                    return;
                } catch (Exception e) {
                    logger.warning("Error scheduling event " + e.getMessage());
                    resultCallbackHandler.complete(e);
                    return;
                }
        }
    }
}
