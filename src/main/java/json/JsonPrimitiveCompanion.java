package json;

public final class JsonPrimitiveCompanion
{
	/**
	 * Returns the library's JsonPrimitive serializer.
	 */
	public final kotlinx.serialization.KSerializer serializer() {
	    return kotlinx.serialization.json.JsonPrimitive.Companion.serializer();
	}
}
