/*
 * Defines how named fields of several types are written; each method returns a FieldEncoder, so
 * calls can be chained one after another.
 */
package encoders;

import java.io.IOException;

public interface FieldEncoder {
    FieldEncoder encode(FieldDescriptor descriptor, Object value) throws IOException;

    FieldEncoder encodeLong(FieldDescriptor descriptor, long value) throws IOException;

    FieldEncoder encodeInt(FieldDescriptor descriptor, int value) throws IOException;

    FieldEncoder encodeDouble(FieldDescriptor descriptor, double value) throws IOException;

    FieldEncoder encodeBoolean(FieldDescriptor descriptor, boolean value) throws IOException;
}
