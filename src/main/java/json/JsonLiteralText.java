package json;

import json.b_2;
import json.g;

public final class JsonLiteralText extends b_2
{
	
	/**
	 * Passes config and module unchanged to the superclass constructor.
	 */
	public JsonLiteralText(final g config, final j3.b_2 module) {
	    super(config, module);
	}
}
