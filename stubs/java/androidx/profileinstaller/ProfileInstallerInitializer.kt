// Stand-in for androidx.profileinstaller (not served): there is no baseline profile to install, so its posted install job (a) does nothing.
package androidx.profileinstaller

import android.content.Context

class ProfileInstallerInitializer {
    companion object {
        @JvmStatic fun a(initializer: ProfileInstallerInitializer, context: Context?) {}
    }
}
