package app.deeplink

import app.item.ComponentHolder
import app.item.ItemHolder
import app.page.ActionDetails
import app.preview.render.ComponentBinder
import com.tormenix.previewer.BravoApp
import com.bumptech.glide.d_2
import design.vitaminak.myfirst150wordslite.R
import java.io.File

/**
 * Single process-wide object, so every form shares these collections.
 */
object FormInputs {

    val itemsByKey = mutableMapOf<String, MutableList<ItemHolder>>()

    fun itemsByKey(key: String): MutableList<ItemHolder>? = itemsByKey[key]

    /**
     * Keyed by component key, which may be null; an item without details looks up the null key's
     * group.
     */
    val singleSelection = mutableMapOf<String?, MutableList<ComponentHolder>>()
    val multipleSelection = mutableMapOf<String?, MutableList<ComponentHolder>>()
    /**
     * buildFormValues swaps in a new map rather than merging, so earlier values are dropped.
     */
    var formValues = mutableMapOf<String?, Any?>()

    /**
     * Each buildFormValues pass appends one entry per item; a missing label appends "" so entries
     * stay aligned with items.
     */
    val textValues = ArrayList<String?>()

}
