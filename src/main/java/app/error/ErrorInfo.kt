/*
 * Decodes and encodes a backend error through a field-list serializer, with errors nested inside
 * details.
 */
package app.error

import app.page.FieldsSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

/** A backend error: a title and message, or one message per detail. */
@Serializable(with = ErrorInfoSerializer::class)
class ErrorInfo(val title: String?, val message: String?, val details: List<ErrorInfo>?) {
    companion object {
        /**
         * Returns the same object the annotation names, so both ways of finding the serializer
         * agree.
         */
        fun serializer(): KSerializer<ErrorInfo> = ErrorInfoSerializer
    }
}

/**
 * Names, serializers, decoded values and encoded values share one order: title, message, details.
 * The serializer list is a lambda, so details can refer to this object itself.
 */
object ErrorInfoSerializer : FieldsSerializer<ErrorInfo>(
    "ErrorInfo", listOf("title", "message", "details"),
    { listOf(String.serializer(), String.serializer(), ListSerializer(ErrorInfoSerializer)) },
    { ErrorInfo(it[0] as String?, it[1] as String?, it[2] as List<ErrorInfo>?) },
    { listOf(it.title, it.message, it.details) },
)
