/*
 * Looks up the backend named by a transport event, encodes the payload with it and hands the
 * encoded result to the scheduler's executor. It then reports the outcome to the callback handler:
 * null once the work is queued, or the exception that stopped it. The four inputs arrive typed in
 * the constructor and are cast back from the Object fields when run executes.
 */
package app.preview.render;

import transport.EventPayload;
import transport.TransportEvent;
import backends.BackendHandle;
import encoding.EventEncoder;
import scheduling.EventScheduler;
import callbacks.ResultCallbackHandler;

import java.util.logging.Logger;

/**
 * Schedules a transport event (moved out of TaskRunnable, which held it as its id 1).
 */
public final class EventScheduleTask implements Runnable {
    /**
     * Only the typed constructor sets these fields, so the casts in run always match.
     */
    public final Object host;
    public final Object source;
    public final Object receiver;
    public final Object payload;

    public EventScheduleTask(EventScheduler eventScheduler, TransportEvent transportEvent, ResultCallbackHandler resultCallbackHandler, EventPayload eventPayload) {
        this.host = eventScheduler;
        this.source = transportEvent;
        this.receiver = resultCallbackHandler;
        this.payload = eventPayload;
    }

    @Override
    public final void run() {
        EventScheduler eventScheduler = (EventScheduler) this.host;
        TransportEvent transportEvent = (TransportEvent) this.source;
        // This is read before the try, so a null event throws here and the callback is never
        // called.
        String backend = transportEvent.backend;
        ResultCallbackHandler resultCallbackHandler = (ResultCallbackHandler) this.receiver;
        EventPayload eventPayload = (EventPayload) this.payload;
        // Throws NullPointerException here when the scheduler is null, before any callback
        // is made.
        eventScheduler.getClass();
        Logger logger = EventScheduler.logger;
        try {
            BackendHandle backendHandle = eventScheduler.registry.get(backend);
            // An unregistered backend name is logged and reported to the callback as
            // IllegalArgumentException. Nothing reaches the executor.
            if (backendHandle == null) {
                String format = String.format("Transport backend '%s' is not registered", backend);
                logger.warning(format);
                resultCallbackHandler.complete(new IllegalArgumentException(format));
                return;
            }
            // Encoding runs on this thread inside the try. A failing encoder, or a handle that is
            // not an EventEncoder, is caught below and reported, and nothing is queued. Work the
            // executor refuses is caught and reported the same way.
            eventScheduler.executor.execute(new com.google.firebase.messaging.p(eventScheduler, transportEvent, ((EventEncoder) backendHandle).encode(eventPayload), 1));
            // Success means only that the task was handed to the executor, not that it has
            // run.
            resultCallbackHandler.complete(null);
            return;
        } catch (Exception e) {
            // Every exception inside the try ends here. It is logged with its message only and
            // passed to the callback in place of the null that marks success.
            logger.warning("Error scheduling event " + e.getMessage());
            resultCallbackHandler.complete(e);
            return;
        }
    }
}
