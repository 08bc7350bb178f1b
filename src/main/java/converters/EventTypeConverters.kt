/*
 * Room calls these converters to store an IxvobexEvent column as JSON text and to read it back.
 * Both directions use the same serializer with default Json settings.
 */
package converters

import androidx.room.TypeConverter
import ixvobex.IxvobexEvent
import ixvobex.IxvobexEventSerializer
import kotlinx.serialization.json.Json

/** Room's converters for the events table: an event is stored as its JSON. */
class EventTypeConverters {
    @TypeConverter
    fun fromEvent(event: IxvobexEvent): String = Json.encodeToString(IxvobexEventSerializer, event)

    /**
     * Throws if the stored text does not decode with that serializer.
     */
    @TypeConverter
    fun toEvent(json: String): IxvobexEvent = Json.decodeFromString(IxvobexEventSerializer, json)
}
