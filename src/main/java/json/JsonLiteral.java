/*
 * A JSON primitive that keeps its raw body and whether that body was quoted.
 */
package json;

/**
 * A JSON literal: the number or string body, whether it is a string, and the descriptor it is
 * coerced to (may be null).
 */
public final class JsonLiteral extends JsonPrimitive {
    public final Object body;
    public final boolean isString;
    public final kotlinx.serialization.descriptors.SerialDescriptor coerceToInlineType;

    public JsonLiteral(Object body, boolean isString, kotlinx.serialization.descriptors.SerialDescriptor coerceToInlineType) {
        this.body = body;
        this.isString = isString;
        this.coerceToInlineType = coerceToInlineType;
    }

    @Override
    public boolean isString() {
        return isString;
    }

    @Override
    public String contentString() {
        // The content is the body's toString, so a number 12 gives "12". body must not be null
        // here.
        return body.toString();
    }
}
