package connection

/** A callback of the connection [owner] (a C_2): DispatchRunnable(6) disconnects its client once signed out. */
class ClientCallback(@JvmField val owner: Any)
