// Short names buildGlideRegistry (app.helpers.AppUtils) uses for Glide's own classes, pointed at the served Glide's public ones.
package y0

typealias a_2 = com.bumptech.glide.load.resource.gif.ByteBufferGifDecoder
typealias c = com.bumptech.glide.load.resource.gif.GifDrawable
typealias i_2 = com.bumptech.glide.load.resource.gif.StreamGifDecoder
