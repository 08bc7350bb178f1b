package json;

public abstract class JsonElement
{

    /**
     * Shared companion whose serializer() returns n_2.a.
     */
    public static final JsonElementCompanion Companion = new JsonElementCompanion();

}
