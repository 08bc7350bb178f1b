/*
 * The transport is fixed at construction, and its context is untyped and may be null.
 */
package G2

/** A pending report upload: its [transport], whose context the events go out with. */
class ReportQueue(@JvmField val transport: TransportImpl) {
    class TransportImpl(@JvmField val transportContext: Any?)
}
