// Short names buildGlideRegistry (app.helpers.AppUtils) uses for Glide's own classes, pointed at the served Glide's public ones.
package account

typealias B_2 = com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Factory
