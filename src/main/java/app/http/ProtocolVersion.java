/*
 * Immutable, serializable protocol version whose name is fixed to HTTP and whose major and minor
 * numbers are checked at construction. Equality, hashing and text form all come from those three
 * values, and all three methods are final.
 */
package app.http;

import org.apache.http.util.Args;

import java.io.Serializable;

public abstract class ProtocolVersion implements Serializable, Cloneable {
    public final String protocol = "HTTP";
    public final int major;
    public final int minor;

    /**
     * Args.notNegative throws IllegalArgumentException on a negative number, so the object is
     * never built with one.
     */
    public ProtocolVersion(final int major, final int minor) {
        Args.notNegative(major, "Protocol major version");
        this.major = major;
        Args.notNegative(minor, "Protocol minor version");
        this.minor = minor;
    }

    public final Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Accepts any ProtocolVersion subclass, and counts it equal when the protocol, major and minor
     * all match.
     */
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof ProtocolVersion)) {
            return false;
        } else {
            final ProtocolVersion that = (ProtocolVersion)obj;
            return this.protocol.equals(that.protocol) && this.major == that.major && this.minor == that.minor;
        }
    }

    public final int hashCode() {
        // Multiplication binds before XOR, so version 1.1 hashes to the protocol hash XOR 100000
        // XOR 1.
        return this.protocol.hashCode() ^ this.major * 100000 ^ this.minor;
    }

    /**
     * Produces text such as HTTP/1.1.
     */
    public final String toString() {
        final String stringBuilder = this.protocol +
                '/' +
                Integer.toString(this.major) +
                '.' +
                Integer.toString(this.minor);
        return stringBuilder;
    }
}
