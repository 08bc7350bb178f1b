/*
 * Reads Glide's private fields by reflection.
 */
package app.helpers

import com.bumptech.glide.Glide
import com.bumptech.glide.GlideContext
import com.bumptech.glide.GlideExperiments
import com.bumptech.glide.Registry
import com.bumptech.glide.provider.ImageHeaderParserRegistry

// Glide's private fields that buildGlideRegistry reads, under their own names.
private fun Any.field(owner: Class<*>, name: String): Any? = owner.getDeclaredField(name).apply { isAccessible = true }.get(this)

/**
 * Each access looks the field up again and makes it accessible, and a missing field throws
 * NoSuchFieldException. The lookup is on the named class only, not its subclasses.
 */
val Glide.glideContext get() = field(Glide::class.java, "glideContext") as GlideContext
/**
 * Returned untyped, unlike the other two.
 */
val GlideExperiments.experiments get() = field(GlideExperiments::class.java, "experiments")
val Registry.imageHeaderParserRegistry get() = field(Registry::class.java, "imageHeaderParserRegistry") as ImageHeaderParserRegistry
