package json;

import json.l_2;

public final class JsonNull extends JsonPrimitive
{
	/**
	 * Shared instance that fromNumber and fromString return for null input.
	 */
	public static final JsonNull INSTANCE = new JsonNull();
	public static final Object serializerDelegate;

	public final u5.a_2 serializer() {
	    return (u5.a_2)((M4.f)serializerDelegate).getValue();
	}

	@Override
	public final boolean isString() {
	    return false;
	}

	@Override
	public final String contentString() {
	    // Literal text null; isString also reports false.
	    return "null";
	}

	static {
	    serializerDelegate = a.a_2.v(M4.g.PUBLICATION, l_2.n);
	}
}
