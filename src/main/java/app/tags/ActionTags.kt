/*
 * These are small lookups over a tap's tag strings and its action data, and every tag match
 * ignores case. The file also has hooks that prepare a remote page and report taps on components.
 */
package app.tags

import app.map.util.MapSupport
import app.page.Action
import app.page.Callbacks

// What createAction reads from a tap's tags and action.

/** The tags as one text; a single tag is itself. */
fun joinTags(tags: List<String>): String = tags.joinToString(",")

/** The first tag starting with [prefix] (e.g. "haptic" finds "haptic:medium"). */
fun findTag(prefix: String, tags: List<String>): String? = tags.firstOrNull { it.startsWith(prefix, true) }

/**
 * Matches a whole tag ignoring case: "Haptic" matches "haptic" but does not match "haptic:medium".
 */
fun hasTag(tag: String, tags: List<String>): Boolean = tags.any { it.equals(tag, true) }

/**
 * Matches a substring of any tag, unlike hasTag, which needs the whole tag to match.
 */
fun containsTag(text: String, tags: List<String>): Boolean = tags.any { it.contains(text, true) }

/** The value of the tag "[name]:value". */
fun tagValue(name: String, tags: List<String>): String? =
    tags.firstOrNull { it.startsWith("$name:", true) }?.substring(name.length + 1)

/** The URL written in the tags' text, from its "http" on. */
fun tagUrl(tagsText: String): String? = tagsText.indexOf("http").takeIf { it >= 0 }?.let { tagsText.substring(it).substringBefore(',') }

/**
 * Null and empty text both count as absent.
 */
fun isPresent(text: String?): Boolean = !text.isNullOrEmpty()

/**
 * A null text is never "system", because equals on a null receiver is true only for a null
 * argument.
 */
fun isSystemAction(text: String?): Boolean = text.equals("system", true)

/** The URL an action opens: its "value" parameter. */
fun actionUrl(action: Action): String? = action.data?.details?.value as? String

/**
 * Null when the action has no data.
 */
fun actionCallbacks(action: Action): Callbacks? = action.data?.callbacks

/** Makes the page at a remote URL ready to open by that URL. */
fun prepareRemote(hrefRemote: String?) = MapSupport.cacheEntry(hrefRemote)

/** Records taps on named components. */
object ComponentTracker {
    // Passes the name and id on unchanged, and either may be null.
    fun track(name: String?, id: String?) = app.ixvobex.IxvobexTracker.trackButtonTapped(name, id)
}
