/*
 * A base class holding a JSON format's configuration and serializers module as final fields.
 * Subclasses pass both to this constructor once.
 */
package json;

import kotlinx.serialization.json.JsonConfiguration;
import kotlinx.serialization.modules.SerializersModule;

/**
 * A JSON format's configuration and serializers module (the library's Json is sealed, so its two
 * instances here extend this).
 */
public abstract class JsonFormat {
    public final JsonConfiguration configuration;
    public final SerializersModule serializersModule;

    public JsonFormat(JsonConfiguration configuration, SerializersModule serializersModule) {
        this.configuration = configuration;
        this.serializersModule = serializersModule;
    }
}
