/*
 * Finds a page's input components, turns their current state into one map of values to submit, and
 * checks their required and must-select rules. itemsByKey builds and caches a holder list per
 * page. buildFormValues reads those holders together with the shared singleSelection and
 * multipleSelection maps, binds each result back onto its component through ComponentBinder, and
 * replaces formValues. setFieldValue edits one holder before a build, and validate walks the same
 * list and stops at the first failing field. All of this state lives in singleton mutable
 * collections shared by every caller.
 */
package app.deeplink

import app.item.ComponentHolder
import app.item.ItemHolder
import app.page.Component
import app.map.util.MapSupport
import app.map.util.getAsset
import app.page.Block
import app.preview.render.ComponentBinder
import com.tormenix.previewer.BravoApp
import app.preview.util.AppHelpers
import design.vitaminak.myfirst150wordslite.R
import java.io.File
import app.item.FileValue
import common.GradientColors
import services.AppServices

object FormInputs {

    /**
     * Holder lists per page id, filled lazily by itemsByKey(key); nothing in this object removes
     * entries.
     */
    val itemsByKey = mutableMapOf<String, MutableList<ItemHolder>>()

    /**
     * Returns the cached list for the key, or finds the key as a page and collects its inputs from
     * the body, then the header, then the footer. The new list is cached under the page's id, not
     * under the key. A page with no inputs gives null and is not cached, so it is scanned again on
     * the next call.
     */
    fun itemsByKey(key: String?): MutableList<ItemHolder>? = itemsByKey[key] ?: MapSupport.findEntry(key)?.let { page ->
        // A page's inputs are kept from the first time its form is read, so picked files and typed values stay with them
        inputsOf(page.body.orEmpty() + listOfNotNull(page.header, page.footer)).takeIf { it.isNotEmpty() }?.also { itemsByKey[page.id] = it }
    }

    /**
     * Depth-first: each block contributes its own components whose type starts with
     * "component:input", then those of its child blocks, and last those of its nested block.
     * Holders start with no file.
     */
    private fun inputsOf(blocks: List<Block>): MutableList<ItemHolder> = blocks.flatMapTo(ArrayList()) { block ->
        block.components.orEmpty().filter { it.type?.startsWith("component:input") == true }.map { ItemHolder(it, null) } +
            inputsOf(block.blocks.orEmpty() + listOfNotNull(block.nested))
    }

    /**
     * Holders of selectable options, grouped by details.key. isSingleChecked and isMultipleChecked
     * read the first holder whose state is "active".
     */
    val singleSelection = mutableMapOf<String?, MutableList<ComponentHolder>>()
    val multipleSelection = mutableMapOf<String?, MutableList<ComponentHolder>>()
    /**
     * The last map built by buildFormValues, keyed by component id or, for selection sets, by
     * option key.
     */
    var formValues = mutableMapOf<String?, Any?>()

    /**
     * Item names, or an empty string, appended by every buildFormValues call; nothing in this
     * object clears the list.
     */
    val textValues = ArrayList<String?>()

    /**
     * Matches on the component's type and returns the first holder of that type, or null.
     */
    fun findByComponent(type: String, items: List<ItemHolder>): ItemHolder? = items.find { it.action.type == type }
    // A recording is uploaded as a file, so the form waits for it too
    fun hasFileInput(items: MutableList<ItemHolder>): Boolean = items.any { it.action.type == "component:input-file" || it.action.type == "component:input-audio" }
    /**
     * Covers image and video inputs only; file and audio inputs are covered by hasFileInput.
     */
    fun hasMediaInput(items: MutableList<ItemHolder>): Boolean {
        return items.any { it.action.type == "component:input-image" || it.action.type == "component:input-video" }
    }

    fun isMultiple(item: ItemHolder): Boolean = item.action.details?.selectionMode == "multiple"
    /**
     * True only when the first active holder under this item's details.key is checked. A missing
     * key or no active holder gives false.
     */
    fun isMultipleChecked(item: ItemHolder): Boolean {
        val selected = multipleSelection[item.action.details?.key]?.firstOrNull {
            it.action.state == "active"
        }
        return selected?.checked == true
    }

    fun isSingle(item: ItemHolder): Boolean = item.action.details?.selectionMode == "single"
    /**
     * Same rule as isMultipleChecked, applied to singleSelection.
     */
    fun isSingleChecked(item: ItemHolder): Boolean {
        val selected = singleSelection[item.action.details?.key]?.firstOrNull {
            it.action.state == "active"
        }
        return selected?.checked == true
    }

    /**
     * With processSets, first appends one synthetic item per set group to items. It then maps
     * every item, including those synthetic items, into formValues, binding each value onto its
     * component. The caller's list is sorted and grown in place.
     */
    fun buildFormValues(items: MutableList<ItemHolder>, processSets: Boolean) {
        if (processSets) {
            val setItems = ArrayList<ItemHolder>()
            // Only ids whose second-to-last character is ':' count, so "size:2" joins a set but
            // "size:12" does not.
            for (item in items) {
                val id = item.action.id
                // set members have ids of the form "key:n"
                if (id != null && id.length >= 2 && id[id.length - 2] == ':') setItems.add(item)
            }
            // distinct drops holders that are equal, so a holder listed twice is counted once.
            val distinct = setItems.distinct()
            if (distinct.isNotEmpty()) {
                // Sorts the caller's list by id in place, with null ids first; the synthetic items
                // added below go after the sorted ones.
                items.sortBy { it.action.id }
                val grouped = LinkedHashMap<String, MutableList<ItemHolder>>()
                for (item in distinct) {
                    // The group key is the text before the first colon, so "size:2" and "size:3"
                    // both land under "size". LinkedHashMap keeps the groups in first-seen order.
                    val key = item.action.id!!.split(":").first()
                    grouped.getOrPut(key) { ArrayList() }.add(item)
                }
                for ((formKey, setItems) in grouped) {
                    // The synthetic item is built from the group key and the first member's name,
                    // and it carries no file.
                    val action = Component(formKey, name = setItems[0].action.name)
                    val newItem = ItemHolder(action, null as File?)

                    val values = ArrayList<Any?>()
                    for (item in setItems) {
                        // Set members add a value only when it is non-null; members of other types
                        // add theirs even when it is null.
                        if (item.action.type == "component:input-stateful-set") {
                            // An unchecked single choice contributes the chosen option's second
                            // part. A checked one falls through to null and is skipped.
                            val value: Any? = if (isSingle(item) && !isSingleChecked(item)) {
                                val option = AppHelpers.getComponentValue(item) as? GradientColors
                                option?.second
                            } else if (isMultiple(item) && !isMultipleChecked(item)) {
                                // An unchecked multiple choice joins the display strings of each
                                // option's second part with commas, so seconds "S" and "M" give
                                // "S,M". A list with no such options gives "", which is still
                                // added.
                                val list = AppHelpers.getComponentValue(item) as? List<*>
                                if (list != null) {
                                    var joined = ""
                                    for (entry in list) {
                                        if (entry is GradientColors) {
                                            joined = if (joined.isEmpty()) {
                                                AppHelpers.toDisplayString(entry.second)
                                            } else {
                                                joined + "," + AppHelpers.toDisplayString(entry.second)
                                            }
                                        }
                                    }
                                    joined
                                } else {
                                    null
                                }
                            } else if (!isSingle(item) && !isMultiple(item)) {
                                // A member with neither selection mode contributes its raw value.
                                AppHelpers.getComponentValue(item)
                            } else {
                                null
                            }
                            if (value != null) values.add(value)
                        } else {
                            values.add(AppHelpers.getComponentValue(item))
                        }
                    }
                    // The group's values, in member order, become the synthetic item's value
                    // before it is appended to items.
                    newItem.action.value = values
                    items.add(newItem)
                }
            }
        }

        // The map is built fresh and assigned to formValues only at the end, so a throw partway
        // through leaves the previous map in place.
        val values = mutableMapOf<String?, Any?>()
        for (item in items) {
            textValues.add(item.action.name ?: "")
            val action = item.action
            val id = action.id

            when (action.type) {
                "component:input-stateful-set" -> {
                    // These are the same selection cases as in the set pass above, but values are
                    // keyed by each option's first part rather than by the item id. A null first
                    // part gives a null key.
                    if (isSingle(item) && !isSingleChecked(item)) {
                        val value = AppHelpers.getComponentValue(item)
                        val option = value as? GradientColors
                        if (option != null) {
                            ComponentBinder.setValue(action, option.second.toString())
                            values[option.first?.toString()] = option.second
                        }
                    } else if (isMultiple(item) && !isMultipleChecked(item)) {
                        val value = AppHelpers.getComponentValue(item)
                        val list = value as? List<*>
                        if (list != null) {
                            // Each option rebinds the same component, so it ends up showing the
                            // last option. For example, options (a,1) and (b,2) put a=1 and b=2 in
                            // the map and leave "2" bound.
                            for (entry in list) {
                                val option = entry as? GradientColors
                                if (option != null) {
                                    ComponentBinder.setValue(action, option.second.toString())
                                    values[option.first?.toString()] = option.second
                                }
                            }
                        }
                    } else if (!isSingle(item) && !isMultiple(item)) {
                        // A null value binds as the text "null", because toString is called on
                        // Any?.
                        ComponentBinder.setValue(action, AppHelpers.getComponentValue(item).toString())
                        values[id] = AppHelpers.getComponentValue(item)
                    }
                }
                "component:input-audio" -> {
                    // A bound value is sent as a FileValue with the holder's size, name and MIME
                    // type. Without one, the holder's text is sent as it is.
                    val target = action.value
                    if (target != null) {
                        ComponentBinder.setValue(action, AppHelpers.toDisplayString(target))
                        values[id] = FileValue(item.size, item.name, item.mime, AppHelpers.toDisplayString(action.value))
                    } else {
                        ComponentBinder.setValue(action, item.text ?: "")
                        values[id] = item.text
                    }
                }
                "component:input-image" -> {
                    // A picked file takes precedence over a bound value. Its byte length goes
                    // through a String to an Int, so a file over Int.MAX_VALUE bytes makes toInt
                    // throw. The MIME type is fixed to image/jpeg.
                    val file = item.file
                    if (file != null) {
                        ComponentBinder.setValue(action, item.text ?: "")
                        values[id] = FileValue(file.length().toString().toInt(), file.name, "image/jpeg", item.text)
                    } else {
                        val target = action.value
                        if (target != null) {
                            ComponentBinder.setValue(action, AppHelpers.toDisplayString(target))
                            // A bound value without a file gets size 0 and uses the component id
                            // as its name.
                            values[id] = FileValue(0, id, "image/jpeg", AppHelpers.toDisplayString(action.value))
                        } else {
                            // With neither a file nor a bound value, an empty string is sent and
                            // nothing is bound.
                            values[id] = ""
                        }
                    }
                }
                "component:input-video" -> {
                    // Follows the same order as image inputs, with the MIME type fixed to
                    // video/mp4.
                    val file = item.file
                    if (file != null) {
                        ComponentBinder.setValue(action, item.text ?: "")
                        values[id] = FileValue(file.length().toString().toInt(), file.name, "video/mp4", item.text)
                    } else {
                        val target = action.value
                        if (target != null) {
                            ComponentBinder.setValue(action, AppHelpers.toDisplayString(target))
                            values[id] = FileValue(0, id, "video/mp4", AppHelpers.toDisplayString(action.value))
                        } else {
                            values[id] = ""
                        }
                    }
                }
                "component:input-file" -> {
                    val target = action.value
                    // A String value is reused as name and path; otherwise a null name falls back
                    // to the named asset, where a missing asset gives an empty path and null MIME
                    // type.
                    if (target is String) {
                        ComponentBinder.setValue(action, target)
                        values[id] = FileValue(item.size, action.value as String, "*/*", action.value as String)
                    } else if (item.name == null) {
                        val asset = getAsset(action.assetId, false)
                        ComponentBinder.setValue(action, asset?.path ?: "")
                        values[id] = FileValue(0, id, null, asset?.path)
                    } else {
                        // A named holder without a String value sends its text rather than a
                        // FileValue.
                        ComponentBinder.setValue(action, item.text ?: "")
                        values[id] = item.text
                    }
                }
                else -> {
                    // Any other type sends its raw value and binds that value's text form.
                    ComponentBinder.setValue(action, AppHelpers.getComponentValue(item).toString())
                    values[id] = AppHelpers.getComponentValue(item)
                }
            }
        }
        // Replaces the whole map, so keys from an earlier build do not survive.
        formValues = values
    }

    /**
     * Sets the text of the first holder whose component id equals key and clears its bound value,
     * so a later build of an audio input sends this text. An unknown key changes nothing.
     */
    fun setFieldValue(key: String?, value: String?, items: MutableList<ItemHolder>) {
        val item = items.find { AppHelpers.getComponentId(it) == key }
        if (item != null) {
            item.text = value
            item.action.value = null
        }
    }

    // Returns the first validation error message, or null when every field is valid.
    fun validate(items: MutableList<ItemHolder>): String? {
        // Both strings come from resources and wrap the field's label or text, so the message
        // reads: field label, name, then the required text.
        val fieldLabel = AppServices.context().getString(R.string.form_field_text)
        val required = AppServices.context().getString(R.string.form_field_is_required)

        // Items are checked in list order and the first failure returns at once, so later fields
        // are not reported. Each item's required check runs before its force-selected check.
        for (item in items) {
            val action = item.action
            if (action.tags?.contains("required") == true) {
                when (action.type) {
                    "component:input-image", "component:input-video", "component:input-file" -> {
                        // A media or file input passes when it has non-empty text or a bound value
                        // whose display string is non-empty.
                        if (!((item.text != null && !item.text.isNullOrEmpty()) || AppHelpers.toDisplayString(action.value).isNotEmpty())) {
                            return "$fieldLabel ${AppHelpers.getLabelOrText(item)} $required"
                        }
                    }
                    "component:input-audio" -> {
                        // A recording counts once uploaded (its URL is the input's text) or shown from a bound value.
                        if (CustomerInfoListener.boundValue == null && item.text.isNullOrEmpty()) {
                            return "$fieldLabel ${AppHelpers.getLabelOrText(item)} $required"
                        }
                    }
                    else -> {
                        // Any other input fails when its text is empty or only whitespace.
                        if (AppHelpers.getInputText(item).isBlank()) {
                            return "$fieldLabel ${AppHelpers.getLabelOrText(item)} $required"
                        }
                    }
                }
            }

            val tags = action.tags
            // force-selected compares the current value with details.value by equality, so a null
            // value against a non-null expected value fails. This message is a fixed English
            // string, not a resource.
            if (tags != null && tags.contains("force-selected")) {
                val value = AppHelpers.getComponentValue(item)
                val expected = action.details?.value
                if (value != expected) {
                    return "You need to check the ${AppHelpers.getLabelOrText(item)} to continue"
                }
            }
        }
        // An empty list, or one where no item fails, gives null.
        return null
    }
}
