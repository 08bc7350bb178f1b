// Short names buildGlideRegistry (app.helpers.AppUtils) uses for Glide's own classes, pointed at the served Glide's public ones.
package com.bumptech.glide.load.data

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool
import com.bumptech.glide.load.resource.bytes.ByteBufferRewinder

/** Kind 2: the ByteBuffer rewinder; kind 1: the ParcelFileDescriptor rewinder. */
fun h(kind: Int): DataRewinder.Factory<*> = if (kind == 2) ByteBufferRewinder.Factory() else ParcelFileDescriptorRewinder.Factory()
fun m(arrayPool: ArrayPool) = InputStreamRewinder.Factory(arrayPool)
