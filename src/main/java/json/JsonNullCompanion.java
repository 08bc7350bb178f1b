package json;

public final class JsonNullCompanion
{
	/**
	 * Returns the library's JsonNull serializer and creates nothing.
	 */
	public final kotlinx.serialization.KSerializer serializer() {
        return kotlinx.serialization.json.JsonNull.INSTANCE.serializer();
    }
}
