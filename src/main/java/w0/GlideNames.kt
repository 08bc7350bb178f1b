// Short names buildGlideRegistry (app.helpers.AppUtils) uses for Glide's own classes, pointed at the served Glide's public ones.
package w0

import com.bumptech.glide.load.ImageHeaderParser
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool
import com.bumptech.glide.load.resource.drawable.AnimatedImageDecoder

typealias d_2 = com.bumptech.glide.load.resource.drawable.ResourceDrawableDecoder

/** The animated-image decoder for streams (kind 1) or ByteBuffers (kind 0), from app.helpers.i.c(27, parsers, pool). */
@Suppress("UNCHECKED_CAST")
fun a_2(inputs: Any, kind: Int) = (inputs as Pair<List<ImageHeaderParser>, ArrayPool>).let { (parsers, pool) ->
    if (kind == 1) AnimatedImageDecoder.streamDecoder(parsers, pool) else AnimatedImageDecoder.byteBufferDecoder(parsers, pool)
}
