package json;

/**
 * Adds getters for a primitive and an element to both parents.
 */
public interface JsonContentCodec extends x5.c, x5.a_2
{
	z5.b_2 getPrimitive();
	JsonElement getElement();
}
