/*
 * Reads a pushed message's JSON into the fields a notification needs. It downloads the sender's
 * avatar and any image while it is built, so construction blocks on the network.
 */
package push

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.cometchat.pro.models.Group
import org.json.JSONObject
import java.net.URL

/**
 * A pushed message, read from the push's "message" JSON: its "type" ("user", "group", "image"...),
 * its "sender" ("uid", "name", "avatar", "status"), the "group" it went to, an image's "url", and
 * the page it opens ("details": {"pageId"}).
 */
class PushPayload(content: JSONObject) {
    private val sender = content.optJSONObject("sender") ?: JSONObject()
    /**
     * optString answers "" for a missing key, never null, so these fields are empty rather than
     * null when absent.
     */
    val type: String? = content.optString("type")
    val title: String? = sender.optString("name")
    val senderId: String? = sender.optString("uid")
    val senderSmallAvatar: String? = sender.optString("avatar")
    val senderStatus: String? = sender.optString("status")
    val entity: Any? = content.optJSONObject("group")?.run {
        Group(optString("guid"), optString("owner"), optString("description"), optString("type"), optString("password"))
    }
    val largeIcon: Bitmap? = bitmap(senderSmallAvatar)
    val bigIcon: Bitmap? = bitmap(content.optString("url"))
    /** The push as the start page reads it back ("start_page_from_push_notification"). */
    val startPage: String = content.toString()

    /**
     * A missing or empty URL, or any failure opening or decoding it, gives null instead of an
     * exception.
     */
    private fun bitmap(url: String?): Bitmap? =
        if (url.isNullOrEmpty()) null else runCatching { URL(url).openStream().use(BitmapFactory::decodeStream) }.getOrNull()
}
