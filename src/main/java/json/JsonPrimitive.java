/*
 * Base for JSON primitives whose toString is the subclass's content text, with isString left to
 * each subclass.
 */
package json;

public abstract class JsonPrimitive extends JsonElement
{

	public static final JsonPrimitiveCompanion Companion = new JsonPrimitiveCompanion();
	
	@Override
	public String toString() {
	    return contentString();
	}
	
	public abstract String contentString();
	
	public abstract boolean isString();

}
