package params;

/**
 * Abstract implementation of {@link Parameters} adding typed getters
 * that fall back to a default value when the parameter is not set.
 */
public abstract class AbstractParameters implements Parameters {

    /**
     * The default comes first here, unlike getBoolean. A stored value that is not an Integer
     * throws ClassCastException.
     */
    public final int getInt(final int defaultValue, final String key) {
        final Integer value = (Integer) get(key);
        return value != null ? value.intValue() : defaultValue;
    }

    public final boolean getBoolean(final String key, final boolean defaultValue) {
        // A stored value that is not a Boolean throws ClassCastException.
        final Boolean value = (Boolean) get(key);
        return value != null ? value.booleanValue() : defaultValue;
    }

    /** The stored value of [key], or null when it is not set. */
    public final Object getParameter(final String key) {
        return get(key);
    }

}
