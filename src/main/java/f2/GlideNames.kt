// Short names buildGlideRegistry (app.helpers.AppUtils) uses for Glide's own classes, pointed at the served Glide's public ones.
package f2

typealias n_2<T> = com.bumptech.glide.load.engine.Resource<T>
