// Short names buildGlideRegistry (app.helpers.AppUtils) uses for Glide's own classes, pointed at the served Glide's public ones.
package s0

import android.content.Context
import com.bumptech.glide.load.model.stream.QMediaStoreUriLoader
import java.io.InputStream

/** Media store Uris (Android Q) as [dataClass]: streams or file descriptors. */
fun b_2(context: Context, dataClass: Class<*>): Any =
    if (dataClass == InputStream::class.java) QMediaStoreUriLoader.InputStreamFactory(context) else QMediaStoreUriLoader.FileDescriptorFactory(context)
