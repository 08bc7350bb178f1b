package G2

/** A pending upload: its transport [h], whose context (c) the events go out with. */
class d_2(@JvmField val h: Transport) {
    class Transport(@JvmField val c: Any?)
}
