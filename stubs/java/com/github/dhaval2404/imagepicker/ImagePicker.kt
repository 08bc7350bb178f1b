// Stand-in for the dhaval2404 image picker (not served): asks the system's picker for an image; the chosen file's Uri comes
// back to the activity's onActivityResult under REQUEST_CODE as the result intent's data.
package com.github.dhaval2404.imagepicker

import android.app.Activity
import android.content.Intent

class ImagePicker private constructor(private val activity: Activity) {
    companion object {
        const val REQUEST_CODE = 2404
        @JvmStatic fun with(activity: Activity) = ImagePicker(activity)
    }

    fun start(requestCode: Int = REQUEST_CODE) = activity.startActivityForResult(Intent(Intent.ACTION_PICK).setType("image/*"), requestCode)
}
