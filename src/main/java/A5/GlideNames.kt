// Short names buildGlideRegistry (app.helpers.AppUtils) uses for Glide's own classes, pointed at the served Glide's public ones.
package A5

fun y_2(kind: Int) = com.bumptech.glide.load.resource.transcode.BitmapBytesTranscoder()
