// Short names buildGlideRegistry (app.helpers.AppUtils) uses for Glide's own classes, pointed at the served Glide's public ones.
package l0

typealias k_2 = com.bumptech.glide.load.ResourceDecoder<*, *>
