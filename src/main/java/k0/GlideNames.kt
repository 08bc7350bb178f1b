// Short names buildGlideRegistry (app.helpers.AppUtils) uses for Glide's own classes, pointed at the served Glide's public ones.
package k0

typealias d_2 = com.bumptech.glide.gifdecoder.GifDecoder
