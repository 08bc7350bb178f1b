/*
 * Passes each profile-write outcome, a result code with its data, to the diagnostics callback
 * given at construction.
 */
package profiles

/**
 * A profile write whose outcome goes to [diagnostics] as a result code and its data
 * (androidx.profileinstaller's DeviceProfileWriter does this in a private lambda, so nothing public serves it).
 */
class DeviceProfileWriter(val diagnostics: (Int, Any?) -> Unit) {
    companion object {
        @JvmStatic fun reportResult(writer: DeviceProfileWriter, code: Int, data: Any?) = writer.diagnostics(code, data)
    }
}
