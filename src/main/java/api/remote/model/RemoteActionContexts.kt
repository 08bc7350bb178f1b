/*
 * Request bodies a remote action sends, one small class per trigger. Each has a FieldsSerializer
 * whose names, serializers, builder and extractor follow the same field order, and all of them are
 * internal to the module.
 */
package api.remote.model

import app.page.FieldsSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer

/** What a remote scan action tells its remote URL: the scanned QR code's text. */
@Serializable(with = RemoteActionQrScanContextSerializer::class)
internal class RemoteActionQrScanContext(val code: String?)

/** What a remote NFC action tells its remote URL: the read tag's id (hex). */
@Serializable(with = RemoteActionNfcContextSerializer::class)
internal class RemoteActionNfcContext(val tagId: String?)

/** What a list gesture tells its remote URL: the item and the gesture. */
@Serializable(with = RemoteActionListGestureContextSerializer::class)
internal class RemoteActionListGestureContext(val itemId: String?, val gesture: String?)

/**
 * One field, so the decoded list has a single entry, at index 0.
 */
internal object RemoteActionQrScanContextSerializer : FieldsSerializer<RemoteActionQrScanContext>(
    "RemoteActionQrScanContext", listOf("code"), { listOf(String.serializer()) },
    { RemoteActionQrScanContext(it[0] as String?) }, { listOf(it.code) },
)

/**
 * tagId is read from index 0 and written back as the only entry.
 */
internal object RemoteActionNfcContextSerializer : FieldsSerializer<RemoteActionNfcContext>(
    "RemoteActionNfcContext", listOf("tagId"), { listOf(String.serializer()) },
    { RemoteActionNfcContext(it[0] as String?) }, { listOf(it.tagId) },
)

/**
 * itemId is index 0 and gesture index 1, in both the builder and the extractor.
 */
internal object RemoteActionListGestureContextSerializer : FieldsSerializer<RemoteActionListGestureContext>(
    "RemoteActionListGestureContext", listOf("itemId", "gesture"), { listOf(String.serializer(), String.serializer()) },
    { RemoteActionListGestureContext(it[0] as String?, it[1] as String?) }, { listOf(it.itemId, it.gesture) },
)
