package json;

import json.b_2;
import kotlinx.serialization.json.JsonConfiguration;
import kotlinx.serialization.modules.SerializersModule;

public final class JsonLiteralText extends b_2
{
	
	/**
	 * Passes config and module unchanged to the superclass constructor.
	 */
	public JsonLiteralText(final JsonConfiguration config, final SerializersModule module) {
	    super(config, module);
	}
}
