/*
 * Singleton JSON null primitive whose content text is "null" and which never counts as a string;
 * its serializer is fetched lazily from the library's JsonNull and then cached.
 */
package json;

public final class JsonNull extends JsonPrimitive
{
	public static final JsonNull INSTANCE = new JsonNull();
	public static final Object serializerDelegate;

	public final kotlinx.serialization.KSerializer serializer() {
	    return (kotlinx.serialization.KSerializer)((kotlin.Lazy)serializerDelegate).getValue();
	}

	@Override
	public final boolean isString() {
	    return false;
	}

	@Override
	public final String contentString() {
	    return "null";
	}

	static {
	    serializerDelegate = kotlin.LazyKt.lazy(kotlin.LazyThreadSafetyMode.PUBLICATION, () -> kotlinx.serialization.json.JsonNull.INSTANCE.serializer());
	}
}
