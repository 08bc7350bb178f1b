package json;

import json.z_2;

public final class JsonNullCompanion
{
	/**
	 * Returns whatever z_2.a holds when called and creates nothing.
	 */
	public final u5.a_2 serializer() {
        return z_2.a;
    }
}
