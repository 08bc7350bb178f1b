/*
 * Final JsonFormat subclass built from a JsonConfiguration and SerializersModule, which it passes
 * unchanged to its superclass.
 */
package json;

import json.JsonFormat;
import kotlinx.serialization.json.JsonConfiguration;
import kotlinx.serialization.modules.SerializersModule;

public final class JsonLiteralText extends JsonFormat
{
	
	public JsonLiteralText(final JsonConfiguration config, final SerializersModule module) {
	    super(config, module);
	}
}
