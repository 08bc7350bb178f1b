/*
 * Declares the component model with its state layers, rich-text spans and page input variables,
 * plus serializers for the smaller types. Decoded fields carry what the backend sent, while vars
 * in the body hold view, layout and interaction state set later. Each serializer maps keys to
 * constructor positions, so the key order must follow the constructor.
 */
package app.page

import android.view.View
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer

/**
 * TextSpan and Span name the same class.
 */
typealias TextSpan = Span

/**
 * A component of a block, read by ComponentSerializer in its constructor order. The vars in the
 * body are set while it is rendered and tapped.
 */
@Serializable(with = ComponentSerializer::class)
class Component(
    @JvmField val id: String? = null,
    var type: String? = null,
    @JvmField val text: Map<String?, Any?>? = null,
    val styleId: String? = null,
    val href: String? = null,
    val assetId: String? = null,
    @JvmField val tags: MutableList<String>? = null,
    @JvmField var details: ActionDetails? = null,
    @JvmField val action: Action? = null,
    val states: ComponentRefs? = null,
    val components: List<Component>? = null,
    val hrefRemote: String? = null,
    var value: Any? = null,
    val anchor: String? = null,
    val richText: List<Span?>? = null,
    val format: String? = null,
    val initialState: String? = null,
    val name: String? = null,
    val nodeId: String? = null,
    var state: String? = null,
    @JvmField val requires: ActionListener? = null,
    val scrollable: Boolean? = null,
) {
    /**
     * Set while rendering: the ids of the enclosing block and compound component.
     */
    var blockId: String? = null
    var compoundId: String? = null
    /**
     * The view drawn for this component, null until it is rendered.
     */
    @JvmField var view: View? = null
    var mode: String? = null
    var stacked: Boolean = false
    var pressed: Boolean = false
    // A Lottie component whose animation ran forward; the next tap plays it back
    var isActive: Boolean = false
    var sliderValue: Float? = null

    /**
     * The array has 22 slots, one per constructor parameter and indexed the same way: slot 2 is
     * text, 6 is tags and 14 is richText. The remaining slots hold null.
     */
    companion object {
        /** The serializers of text (2), tags (6) and richText (14) that ComponentSerializer reads; no others. */
        @Suppress("UNCHECKED_CAST")
        val childSerializers = arrayOfNulls<KSerializer<*>>(22).also {
            // text decodes as a map from string keys to any JSON value; a JSON null stays a null
            // value.
            it[2] = MapSerializer(String.serializer(), JsonValueSerializer.nullable)
            it[6] = ListSerializer(String.serializer())
            // Span entries are nullable, so a null inside richText stays in the list as null.
            it[14] = ListSerializer(SpanSerializer.nullable)
        } as Array<KSerializer<*>>
    }
}

/**
 * A component's state layers (each a component whose components are drawn for that state), and
 * for a page the id of the page shown while it loads.
 */
@Serializable(with = StatesSerializer::class)
class ComponentRefs(
    val defaultState: Component? = null,
    val activeState: Component? = null,
    val secondaryState: Component? = null,
    val loading: String? = null,
)

/** A run of rich text with its own style and link. */
@Serializable(with = SpanSerializer::class)
class Span(
    val text: String? = null,
    val styleId: String? = null,
    val url: String? = null,
)

/** A variable a page takes as input. */
@Serializable(with = InputVariableSerializer::class)
class InputVariable(
    val name: String? = null,
    val value: Any? = null,
)

/**
 * The JSON keys "default", "active" and "secondary" fill defaultState, activeState and
 * secondaryState. Each one is a whole Component, decoded recursively.
 */
object StatesSerializer : FieldsSerializer<ComponentRefs>(
    "States", listOf("default", "active", "secondary", "loading"),
    { listOf(ComponentSerializer, ComponentSerializer, ComponentSerializer, String.serializer()) },
    { ComponentRefs(it[0] as Component?, it[1] as Component?, it[2] as Component?, it[3] as String?) },
    { listOf(it.defaultState, it.activeState, it.secondaryState, it.loading) },
)

/**
 * A span's text, style id and link are all optional strings.
 */
object SpanSerializer : FieldsSerializer<Span>(
    "Span", listOf("text", "styleId", "url"),
    { listOf(String.serializer(), String.serializer(), String.serializer()) },
    { Span(it[0] as String?, it[1] as String?, it[2] as String?) },
    { listOf(it.text, it.styleId, it.url) },
)

/**
 * value takes any JSON value through JsonValueSerializer: 5 becomes an Int, "a" a String and [1,2]
 * a List, while a JSON null stays null.
 */
object InputVariableSerializer : FieldsSerializer<InputVariable>(
    "InputVariable", listOf("name", "value"),
    { listOf(String.serializer(), JsonValueSerializer) },
    { InputVariable(it[0] as String?, it[1]) },
    { listOf(it.name, it.value) },
)
