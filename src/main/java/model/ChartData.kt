/*
 * Defines a chart series and its serializer for two string fields.
 */
package model

import app.page.FieldsSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer

/** One series of a chart (JSON "series" in a chart's params): its name and its values as JSON array text. */
@Serializable(with = ChartDataSerializer::class)
class ChartData(val name: String? = null, val data: String = "")

/**
 * Values come back in the listed field order, so index 0 is name and index 1 is data; a null data
 * becomes the empty string.
 */
object ChartDataSerializer : FieldsSerializer<ChartData>(
    "ChartData", listOf("name", "data"), { listOf(String.serializer(), String.serializer()) },
    { ChartData(it[0] as String?, it[1] as String? ?: "") }, { listOf(it.name, it.data) },
)
