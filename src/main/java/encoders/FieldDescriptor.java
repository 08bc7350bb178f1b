/*
 * Pairs a field name with an attribute map and compares descriptors by both, so equal descriptors
 * hash alike and work as map keys; ofName builds one with an empty map.
 */
package encoders;

import java.util.Collections;
import java.util.Map;

public final class FieldDescriptor {

    public final String name;
    public final Map attributes;

    /**
     * Neither argument is checked, and a null name or map throws NullPointerException in equals
     * and hashCode.
     */
    public FieldDescriptor(String name, Map attributes) {
        this.name = name;
        this.attributes = attributes;
    }

    public static FieldDescriptor ofName(String name) {
        return new FieldDescriptor(name, Collections.emptyMap());
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (!(object instanceof FieldDescriptor)) {
            return false;
        } else {
            FieldDescriptor descriptor = (FieldDescriptor) object;
            return this.name.equals(descriptor.name) && this.attributes.equals(descriptor.attributes);
        }
    }

    @Override
    public final int hashCode() {
        // Combines the two hashes as name hash times 31 plus the attributes hash, using the same
        // two fields that equals compares.
        return this.name.hashCode() * 31 + this.attributes.hashCode();
    }

    @Override
    public final String toString() {
        // Shows only the attribute values, without their keys, under the label properties.
        return "FieldDescriptor{name=" + this.name + ", properties=" + this.attributes.values() + "}";
    }

}
