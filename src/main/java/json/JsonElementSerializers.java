package json;

public final class JsonElementSerializers
{

    /**
     * Returns the library's JsonArray serializer and creates nothing.
     */
    public final kotlinx.serialization.KSerializer serializer() {
        return kotlinx.serialization.json.JsonArray.Companion.serializer();
    }

}
