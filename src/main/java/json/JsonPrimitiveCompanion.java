package json;

import json.C_2;

public final class JsonPrimitiveCompanion
{
	/**
	 * Returns whatever C_2.a holds at the time of the call.
	 */
	public final u5.a_2 serializer() {
	    return C_2.a;
	}
}
