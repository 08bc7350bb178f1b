/*
 * Serializes a file input's value as four fields in a fixed order.
 */
package app.item

import app.page.FieldsSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer

/** A file input's form value (also JsonFormValue): its size, name, MIME type and where it was uploaded. */
class FileValue(val size: Int, val name: String?, val mime: String?, val url: String?) {
    companion object {
        fun serializer(): KSerializer<FileValue> = FileValueSerializer
    }
}

/**
 * Decoding a missing size gives 0, while the other fields stay null. Names, serializers and values
 * keep the order size, name, mime, url.
 */
object FileValueSerializer : FieldsSerializer<FileValue>(
    "FileValue", listOf("size", "name", "mime", "url"),
    { listOf(Int.serializer(), String.serializer(), String.serializer(), String.serializer()) },
    { FileValue(it[0] as Int? ?: 0, it[1] as String?, it[2] as String?, it[3] as String?) },
    { listOf(it.size, it.name, it.mime, it.url) },
)
