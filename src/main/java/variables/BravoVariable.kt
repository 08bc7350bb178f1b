package variables

/** An app variable saved on the device, sent to the backend by name. */
class BravoVariable(val name: String, val value: String)
