/*
 * Defines the serializable record of device, app and page-event fields. Callers can fill in its
 * mutable fields after construction. Because every nullable field carries EncodeDefault, encoding
 * writes every key, with nulls written out explicitly. The companion keeps a positional table of
 * serializers that follows the constructor's property order.
 */
package ixvobex

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Required
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

/**
 * The three Required properties must be present in decoded input even though they have defaults;
 * deviceId and appId have no default, so they are always needed.
 */
@Serializable
data class IxvobexProperties @OptIn(ExperimentalSerializationApi::class) constructor(
    val deviceId: String,
    val appId: String,
    @Required
    val minorVersion: String = "16",
    @Required
    val majorVersion: String = "2",
    @Required
    val platform: String = "Android",
    @EncodeDefault
    var os: String? = null,
    @EncodeDefault
    var version: String? = null,
    @EncodeDefault
    var brand: String? = null,
    @EncodeDefault
    var model: String? = null,
    @EncodeDefault
    var modelIdentifier: String? = null,
    @EncodeDefault
    var isSimulator: Boolean? = null,
    @EncodeDefault
    var runMode: String? = null,
    @EncodeDefault
    var bundleId: String? = null,
    @EncodeDefault
    var lang: String? = null,
    @EncodeDefault
    var country: String? = null,
    @EncodeDefault
    var features: List<String>? = null,
    @EncodeDefault
    var pageId: String? = null,
    @EncodeDefault
    var pageName: String? = null,
    @EncodeDefault
    var uuid: String? = null,
    @EncodeDefault
    var url: String? = null,
    @EncodeDefault
    var buttonId: String? = null,
    @EncodeDefault
    var buttonName: String? = null,
    @EncodeDefault
    val pushId: String? = null,
    @EncodeDefault
    var actionType: String? = null,
    @EncodeDefault
    var actionData: String? = null,
    @EncodeDefault
    var updateType: String? = null,
    @EncodeDefault
    var appUrl: String? = null,
    @EncodeDefault
    var appName: String? = null,
    @EncodeDefault
    var appSessions: Int? = null,
    @EncodeDefault
    var packageName: String? = null,
) {
    /** The serializer of each property, in descriptor index order (isSimulator, features, appSessions differ). */
    companion object {
        /**
         * There are 30 slots because there are 30 constructor properties, and each index is that
         * property's position in the constructor.
         */
        val childSerializers: Array<KSerializer<*>> = Array(30) {
            // The positions give the exceptions, counting from deviceId at 0: isSimulator is 10,
            // features is 15 and appSessions is 28; every other property is a string.
            when (it) { 10 -> Boolean.serializer(); 15 -> ListSerializer(String.serializer()); 28 -> Int.serializer(); else -> String.serializer() }
        }
    }
}
