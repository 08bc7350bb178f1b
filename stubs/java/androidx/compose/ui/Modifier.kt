// Stand-in for Compose UI (androidx.compose ui/foundation/material/animation are not served as a whole): the modifier chain; the view stand-ins apply no layout modifiers.
package androidx.compose.ui

/**
 * It lacks Compose's then, fold and any members.
 */
interface Modifier {
    companion object : Modifier
}
