/*
 * Wraps a Publisher so that only allowed event types are published. Any other type throws
 * DependencyException and never reaches the delegate. With a null delegate, allowed events are
 * dropped silently.
 */
package app.remoteconfig

import com.google.firebase.components.DependencyException
import com.google.firebase.events.Event
import com.google.firebase.events.Publisher

/** A component's Publisher (RemoteConfigFetcher kind 6): only the events the component declared go through to [delegate]. */
class RestrictedPublisher(private val allowed: Set<*>, private val delegate: Publisher?) : Publisher {
    override fun publish(event: Event<*>) {
        if (!allowed.contains(event.type)) throw DependencyException("Attempting to publish an undeclared event $event.")
        delegate?.publish(event)
    }
}
