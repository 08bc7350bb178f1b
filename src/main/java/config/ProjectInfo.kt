package config

import com.tormenix.previewer.BravoApp

/** The backend project the previewer belongs to. */
object ProjectInfo {
    /** The project's id, from the "project_id" setting; "YOUR_PROJECT_ID" in a build not set up for one. */
    @JvmStatic fun projectId(): String = BravoApp.setting("project_id")
}
