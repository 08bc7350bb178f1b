package markers;

/** The value a suspend block returns when it has suspended instead of finishing. */
public enum SuspendMarker {
    COROUTINE_SUSPENDED
}
