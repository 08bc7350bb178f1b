/*
 * Reads the API level by reflection once, at first use, so code running off Android gets null.
 */
package app.sdk

object SdkVersionInfo {
    /** The platform's API level, or null where android.os.Build can't be read. */
    val sdkVersion: Int? = runCatching { Class.forName("android.os.Build\$VERSION").getField("SDK_INT").getInt(null) }.getOrNull()
}
