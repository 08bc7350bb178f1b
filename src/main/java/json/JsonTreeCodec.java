/*
 * Kotlin serialization encoder that exposes its Json instance and lets a JsonElement be set on it.
 */
package json;

public interface JsonTreeCodec extends kotlinx.serialization.encoding.Encoder, kotlinx.serialization.encoding.CompositeEncoder
{
	kotlinx.serialization.json.Json getJson();
	void setElement(JsonElement jsonElement);
}
