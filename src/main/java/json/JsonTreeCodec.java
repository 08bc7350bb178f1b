package json;

/**
 * Counterpart of JsonContentCodec with a setter for the element.
 */
public interface JsonTreeCodec extends x5.d_2, x5.b_2
{
	z5.b_2 getPrimitive();
	void setElement(JsonElement jsonElement);
}
