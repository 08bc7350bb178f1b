/*
 * Kotlin serialization decoder that also exposes its Json instance and current JsonElement.
 */
package json;

public interface JsonContentCodec extends kotlinx.serialization.encoding.Decoder, kotlinx.serialization.encoding.CompositeDecoder
{
	kotlinx.serialization.json.Json getJson();
	JsonElement getElement();
}
