package json;

public final class JsonElementCompanion
{

    /**
     * Returns the library's JsonElement serializer and creates nothing.
     */
    public final kotlinx.serialization.KSerializer serializer() {
        return kotlinx.serialization.json.JsonElement.Companion.serializer();
    }

}
