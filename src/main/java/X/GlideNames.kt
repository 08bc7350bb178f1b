// Short names buildGlideRegistry (app.helpers.AppUtils) uses for Glide's own classes, pointed at the served Glide's public ones.
package X

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.transcode.BitmapBytesTranscoder
import com.bumptech.glide.load.resource.transcode.DrawableBytesTranscoder
import com.bumptech.glide.load.resource.transcode.GifDrawableBytesTranscoder

fun a_2(pool: BitmapPool, bitmapBytes: BitmapBytesTranscoder, gifBytes: GifDrawableBytesTranscoder, kind: Int) = DrawableBytesTranscoder(pool, bitmapBytes, gifBytes)
