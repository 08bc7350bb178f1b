// Short names buildGlideRegistry (app.helpers.AppUtils) uses for Glide's own classes, pointed at the served Glide's public ones.
package z0

typealias c = com.bumptech.glide.load.resource.transcode.GifDrawableBytesTranscoder

fun c(kind: Int) = c()
