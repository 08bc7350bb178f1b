/*
 * Static helpers that wrap numbers and strings as JsonPrimitive values, with null input mapped to
 * the JsonNull singleton, and that read a primitive's text back as an int.
 */
package json;

import kotlinx.serialization.SerializationException;
import kotlinx.serialization.descriptors.PrimitiveKind;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialDescriptorsKt;
import kotlinx.serialization.json.JsonElementKt;

import json.JsonLiteral;

public abstract class JsonLiterals
{

	/**
	 * Primitive string descriptor under the library's JsonUnquotedLiteral serial name, built once
	 * in the static initializer.
	 */
	public static final SerialDescriptor unquotedLiteralDescriptor;

	public static final JsonPrimitive fromNumber(final Number number) {
		Object json = null;
	    if (number == null)
	    {
	        json = JsonNull.INSTANCE;
	    } else {
	    	json =  new JsonLiteral((Object)number, false, null);
	    }
	    return (JsonPrimitive)(Object)json;
	}
	
	public static final JsonPrimitive fromString(final String str) {
		Object json = null;
	    if (str == null) {
	    	json =  JsonNull.INSTANCE;
	    } else {
	    	json = new JsonLiteral((Object)str, true, null);
	    }
	    return (JsonPrimitive)json;
	}
	
	public static final int toInt(final JsonPrimitive jsonPrimitive) {
	    long j;
	    try {
	    	// Parsing goes through the library's getLong on the primitive's content text; a
	    	// failure, for example on content "abc", is rethrown as NumberFormatException with the
	    	// same message.
	    	j = JsonElementKt.getLong(JsonElementKt.JsonPrimitive(jsonPrimitive.contentString()));
	    }
	    catch (final SerializationException lexerException) {
	        throw new NumberFormatException(lexerException.getMessage());
	    }
	    final long longValue = j;
	    int intValue = 0;
	    // The long is range-checked before narrowing, so 2147483648 is rejected with "... is not
	    // an Int" rather than wrapping to a negative int.
	    if (Integer.MIN_VALUE <= longValue && longValue <= Integer.MAX_VALUE) {
	        intValue = (int)j;
	    }
	    else {
	        throw new NumberFormatException(jsonPrimitive.contentString() + " is not an Int");
	    }
	    return intValue;
	}
	
	static {
	    unquotedLiteralDescriptor = SerialDescriptorsKt.PrimitiveSerialDescriptor("kotlinx.serialization.json.JsonUnquotedLiteral", PrimitiveKind.STRING.INSTANCE);
	}
}
