// Short names buildGlideRegistry (app.helpers.AppUtils) uses for Glide's own classes, pointed at the served Glide's public ones.
package u0

import android.content.res.AssetFileDescriptor
import android.content.res.Resources
import android.graphics.Bitmap
import android.os.ParcelFileDescriptor
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.*
import com.bumptech.glide.load.resource.drawable.ResourceDrawableDecoder
import com.bumptech.glide.load.resource.gif.GifFrameResourceDecoder

typealias n_2 = DefaultImageHeaderParser
typealias u_2 = ExifInterfaceImageHeaderParser
typealias q_2 = Downsampler
typealias b_2 = BitmapEncoder

/** The video frame decoder for the media source [source] names (a0.a_2, a3.a_2). */
fun E_2(pool: BitmapPool, source: Any): ResourceDecoder<*, Bitmap> = when (source) {
    ParcelFileDescriptor::class.java -> VideoDecoder.parcel(pool)
    AssetFileDescriptor::class.java -> VideoDecoder.asset(pool)
    else -> VideoDecoder.byteBuffer(pool)
}
/** Kind 0: ByteBuffer bitmaps; kind 1: ParcelFileDescriptor bitmaps, both through [downsampler]. */
fun g(downsampler: Downsampler, kind: Int): ResourceDecoder<*, Bitmap> =
    if (kind == 0) ByteBufferBitmapDecoder(downsampler) else ParcelFileDescriptorBitmapDecoder(downsampler)
/** Kind 2: stream bitmaps through a downsampler; kind 1: resource bitmaps through a drawable decoder. */
fun a_2(kind: Int, decoder: Any, pool: Any): ResourceDecoder<*, Bitmap> =
    if (kind == 2) StreamBitmapDecoder(decoder as Downsampler, pool as ArrayPool) else ResourceBitmapDecoder(decoder as ResourceDrawableDecoder, pool as BitmapPool)
@Suppress("UNCHECKED_CAST")
fun a_2(resources: Resources, decoder: ResourceDecoder<*, *>) = BitmapDrawableDecoder(resources, decoder as ResourceDecoder<Any, Bitmap>)
/** Kind 1: stream bitmaps, kind 0: ByteBuffer bitmaps, through the platform's ImageDecoder. */
fun h(kind: Int): ResourceDecoder<*, Bitmap> =
    if (kind == 1) InputStreamBitmapImageDecoderResourceDecoder() else ByteBufferBitmapImageDecoderResourceDecoder()
fun c(pool: BitmapPool) = GifFrameResourceDecoder(pool)
