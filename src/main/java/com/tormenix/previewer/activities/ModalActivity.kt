/*
 * Standalone page screen holding the URL to share; shareUrl is empty until set.
 */
package com.tormenix.previewer.activities

import androidx.appcompat.app.AppCompatActivity

/** A page shown on its own; DeferredTask(15) shares its [shareUrl] and closes it. */
class ModalActivity : AppCompatActivity() {
    var shareUrl = ""
}
