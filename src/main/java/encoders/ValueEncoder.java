/*
 * Chainable way to write a bare string or boolean with no field descriptor.
 */
package encoders;

import java.io.IOException;

public interface ValueEncoder {
    ValueEncoder encodeString(String value) throws IOException;

    ValueEncoder encodeBoolean(boolean value) throws IOException;
}
