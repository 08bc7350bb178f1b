package app.chat

import com.tormenix.previewer.BravoApp

/** The app's chat (its chat pages, page:chat:*), which the chat service shows. */
object ChatSupport {
    /** Chat is on when the user's plan has the "chat" feature, as "auth" and "analytics" are turned on. */
    @JvmStatic fun isChatEnabled(): Boolean = BravoApp.appConfig?.appData?.userFlags?.features?.contains("chat") == true
}
