/*
 * Describes and performs JSON writing: EncoderConfig carries the settings, and JsonWriter writes
 * through org.json.
 */
package json

import org.json.JSONObject
import java.io.Writer

/** How values are written as JSON: encoders by class, a fallback, and whether null values are left out. */
class EncoderConfig(
    val objectEncoders: Map<Class<*>, Any>, val valueEncoders: Map<Class<*>, Any>, val fallbackEncoder: Any?, val ignoreNullValues: Boolean,
)

/** Writes values as JSON text to [writer]. */
class JsonWriter(
    val writer: Writer, val objectEncoders: Map<Class<*>, Any>, val valueEncoders: Map<Class<*>, Any>, val fallbackEncoder: Any?, val ignoreNullValues: Boolean,
) {
    fun write(content: Any?) {
        // A value that wrap cannot convert becomes null and is written as the text null.
        writer.write(JSONObject.wrap(content)?.toString() ?: "null")
    }

    /**
     * Flushes the writer but does not close it.
     */
    fun finish() = writer.flush()
}
