/*
 * Converts Marker values to and from a three-element structure for kotlinx.serialization, and
 * MarkerSerializer.descriptor fixes the indices that both directions rely on: 0 for type, 1 for
 * geometry and 2 for properties. Decoding loops over element indices until DECODE_DONE, hands
 * geometry to GeometrySerializer and properties to PropertiesSerializer, and records each index it
 * sees in a bitmask that is checked after endStructure. Encoding writes all three elements in
 * index order, and it passes nulls to the encoder as well.
 */
@file:OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)

package app.page

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.throwMissingFieldException
import kotlinx.serialization.KSerializer

public object MarkerSerializer : GeneratedSerializer<Marker> {
  /**
   * The order of the addElement calls sets each element's index in both directions, and the count
   * 3 must equal the number of those calls.
   */
  public override val descriptor: SerialDescriptor = ElementsDescriptor("com.tormenix.previewer.model.json.Marker",
      this, 3).apply {
    addElement("type", false)
    addElement("geometry", false)
    addElement("properties", false)
  }

  public override fun deserialize(decoder: Decoder): Marker {
    var type: String? = null
    var geometry: Geometry? = null
    var properties: Properties? = null
    // Bit 1 marks type, bit 2 geometry and bit 4 properties; for input with only type and
    // properties, seen is 1 or 4 = 5, and 5 and 7 is not 7, so the exception reports geometry as
    // missing.
    var seen = 0
    val input = decoder.beginStructure(descriptor)
    while(true) {
      when (val index = input.decodeElementIndex(descriptor)) {
        CompositeDecoder.DECODE_DONE -> break
        0 -> {
          type = input.decodeStringElement(descriptor, 0)
          seen = seen or 1
        }
        1 -> {
          geometry = input.decodeNullableSerializableElement(descriptor, 1,
              GeometrySerializer, geometry)
          seen = seen or 2
        }
        2 -> {
          properties = input.decodeNullableSerializableElement(descriptor, 2,
              PropertiesSerializer, properties)
          seen = seen or 4
        }
        else -> throw SerializationException("An unknown field for index $index")
      }
    }
    input.endStructure(descriptor)
    // all three elements are required, even when their value is null
    if ((seen and 7) != 7) throwMissingFieldException(seen, 7, descriptor)
    // The mask check guarantees that bit 1 was set, and decodeStringElement returns a non-null
    // String, so type!! cannot throw here.
    return Marker(
      type!!,
      geometry,
      properties,
    )
  }

  public override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer(),
      GeometrySerializer.nullable,
      PropertiesSerializer.nullable)

  public override fun serialize(encoder: Encoder, `value`: Marker) {
    val output = encoder.beginStructure(descriptor)
    output.encodeStringElement(descriptor, 0, value.type)
    output.encodeNullableSerializableElement(descriptor, 1, GeometrySerializer, value.geometry)
    output.encodeNullableSerializableElement(descriptor, 2, PropertiesSerializer, value.properties)
    output.endStructure(descriptor)
  }
}
