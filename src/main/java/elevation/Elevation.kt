package elevation

/** The elevation (translationZ) a fragment's content view is raised to (UiTask 9). */
class ElevationSpec(@JvmField val translationZ: Float)

/** The elevation (translationZ) a fragment's view is raised to once it has one (UiTask's last kind). */
class ElevationTarget(@JvmField val translationZ: Float)
