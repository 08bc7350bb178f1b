/*
 * JsonFormat subclass with no members of its own; its constructor forwards the configuration and
 * module to JsonFormat.
 */
package json;

import json.JsonFormat;
import kotlinx.serialization.json.JsonConfiguration;
import kotlinx.serialization.modules.SerializersModule;

public final class JsonLiteralValue extends JsonFormat
{
	public JsonLiteralValue(final JsonConfiguration config, final SerializersModule module) {
	    super(config, module);
	}
}
