// Short names buildGlideRegistry (app.helpers.AppUtils) uses for Glide's own classes, pointed at the served Glide's public ones.
package a0

import android.os.ParcelFileDescriptor
import java.nio.ByteBuffer

/** Kind 23: the ParcelFileDescriptor media source; 22: the ByteBuffer one (for u0.E_2). */
fun a_2(kind: Int): Any = if (kind == 23) ParcelFileDescriptor::class.java else ByteBuffer::class.java
