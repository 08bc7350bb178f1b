/*
 * Defines a page's container model and its serializer. The decoded fields describe content and
 * behavior, and the serializer calls itself for child and nested blocks.
 */
package app.page

import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

/** A page's body and layers are lists of blocks. */
typealias Layer = Block

/**
 * A container of a page: its components, child blocks (slides, carousel items, tabs) and a nested
 * sub-container. The vars after the constructor are set while it is laid out.
 */
@Serializable(with = BlockSerializer::class)
class Block(
    val id: String? = null,
    val type: String? = null,
    val styleId: String? = null,
    val tags: List<String>? = null,
    val components: List<Component>? = null,
    val blocks: List<Block>? = null,
    val nested: Block? = null,
    val details: ActionDetails? = null,
    val action: Action? = null,
    val requires: ActionListener? = null,
    var tapTarget: String? = null,
    val fallbackTarget: String? = null,
) {
    /**
     * Layout state, not among BlockSerializer's keys: a decoded block starts at width 0 and height
     * 0, with no maxHeight, laid out vertically, and with no file to play.
     */
    var width: Int = 0
    var height: Int = 0
    var maxHeight: Int? = null
    var horizontal: Boolean = false
    var playFile: String? = null
}

/**
 * JSON "params" fills details and "actions" fills action; the other keys match their properties.
 */
@Suppress("UNCHECKED_CAST")
object BlockSerializer : FieldsSerializer<Block>(
    "Block",
    listOf("id", "type", "styleId", "tags", "components", "blocks", "nested", "params", "actions", "requires", "tapTarget", "fallbackTarget"),
    {
        /**
         * BlockSerializer names itself for blocks and nested. This works because FieldsSerializer
         * runs this list only when first needed, after the object exists.
         */
        listOf(
            String.serializer(), String.serializer(), String.serializer(), ListSerializer(String.serializer()),
            ListSerializer(ComponentSerializer), ListSerializer(BlockSerializer), BlockSerializer, ParamsSerializer,
            ActionsSerializer, InitialStateSerializer, String.serializer(), String.serializer(),
        )
    },
    {
        // The casts follow the key order; all twelve indices must match the names above.
        Block(
            it[0] as String?, it[1] as String?, it[2] as String?, it[3] as List<String>?, it[4] as List<Component>?,
            it[5] as List<Block>?, it[6] as Block?, it[7] as ActionDetails?, it[8] as Action?, it[9] as ActionListener?,
            it[10] as String?, it[11] as String?,
        )
    },
    { listOf(it.id, it.type, it.styleId, it.tags, it.components, it.blocks, it.nested, it.details, it.action, it.requires, it.tapTarget, it.fallbackTarget) },
)
