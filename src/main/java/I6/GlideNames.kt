// Short names buildGlideRegistry (app.helpers.AppUtils) uses for Glide's own classes, pointed at the served Glide's public ones.
package I6

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool
import com.bumptech.glide.load.model.DataUrlLoader
import com.bumptech.glide.load.model.StreamEncoder

fun h(arrayPool: ArrayPool, kind: Int) = StreamEncoder(arrayPool)
fun h(kind: Int, unused: Byte) = DataUrlLoader.StreamFactory<Any>()
