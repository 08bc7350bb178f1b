/*
 * Declares the models read from page JSON for select choices and map markers, and the serializers
 * for those models and for Stripe, Transition and Animation. Each serializer is a FieldsSerializer
 * given a type name, the JSON keys, a lambda that lists one element serializer per key, a factory
 * that builds the object from the decoded values, and an extractor that gives the values back for
 * encoding. The key list, serializer list, factory indices and extractor list all follow the same
 * order. Swapping an entry in one of them alone pairs a key with the wrong value or cast.
 */
package app.page

import com.tormenix.previewer.model.json.Animation
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

/** A choice of a select input. */
@Serializable(with = OptionSerializer::class)
class Option(
    val label: Any?,
    val value: Any?,
)

/** A map marker's position: [longitude, latitude]. */
@Serializable(with = GeometrySerializer::class)
class Geometry(val coordinates: List<Double>? = null)

/** A map marker's text, title and the links its tap opens. */
@Serializable(with = PropertiesSerializer::class)
class Properties(val text: String? = null, val title: String? = null, val externalUrl: String? = null, val fallbackUrl: String? = null)

/**
 * The suppression covers the cast to List<Double>?. Because of erasure, that cast can't be checked
 * at runtime, so a mismatch would only show up where an element is read.
 */
@Suppress("UNCHECKED_CAST")
object GeometrySerializer : FieldsSerializer<Geometry>(
    "Geometry", listOf("coordinates"),
    { listOf(ListSerializer(Double.serializer())) },
    { Geometry(it[0] as List<Double>?) },
    { listOf(it.coordinates) },
)

/**
 * All four keys decode as strings. The factory casts each one as nullable, so a key that decodes
 * to null leaves that property null.
 */
object PropertiesSerializer : FieldsSerializer<Properties>(
    "Properties", listOf("text", "title", "externalUrl", "fallbackUrl"),
    { listOf(String.serializer(), String.serializer(), String.serializer(), String.serializer()) },
    { Properties(it[0] as String?, it[1] as String?, it[2] as String?, it[3] as String?) },
    { listOf(it.text, it.title, it.externalUrl, it.fallbackUrl) },
)

/**
 * Decodes a Stripe from a string under "field" and a boolean under "metadata". Indices 0 and 1
 * match that key order in the factory and the extractor.
 */
object StripeSerializer : FieldsSerializer<Stripe>(
    "Stripe", listOf("field", "metadata"),
    { listOf(String.serializer(), Boolean.serializer()) },
    { Stripe(it[0] as String?, it[1] as Boolean?) },
    { listOf(it.field, it.metadata) },
)

/** Both keys must be present, each may be null. */
object TransitionSerializer : FieldsSerializer<Transition>(
    "Transition", listOf("type", "direction"),
    { listOf(String.serializer(), String.serializer()) },
    { Transition(it[0] as String?, it[1] as String?) },
    { listOf(it.type, it.direction) },
    required = setOf("type", "direction"),
)

/** Both keys must be present, each may be null. */
object AnimationSerializer : FieldsSerializer<Animation>(
    "Animation", listOf("type", "strength"),
    { listOf(String.serializer(), String.serializer()) },
    { Animation(it[0] as String?, it[1] as String?) },
    { listOf(it.type, it.strength) },
    required = setOf("type", "strength"),
)
