/*
 * Seven callbacks with empty default bodies, so an implementer overrides only the buttons or
 * outcomes it shows.
 */
package app.view;

/** The buttons of a dialog or a step's outcome: each caller answers the ones it shows; the rest do nothing. */
public interface NavigationCallback {
    default void onProceed() {}
    default void onCancel() {}
    default void onConfirm() {}
    default void onAction() {}
    default void onSecondaryAction() {}
    default void onFinish() {}
    default void onCleared() {}
}
