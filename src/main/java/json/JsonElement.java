package json;

public abstract class JsonElement
{

    /**
     * Shared companion whose serializer() returns the library's JsonElement serializer.
     */
    public static final JsonElementCompanion Companion = new JsonElementCompanion();

}
