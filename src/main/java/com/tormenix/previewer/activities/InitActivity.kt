package com.tormenix.previewer.activities

import androidx.appcompat.app.AppCompatActivity

/** The start screen; DeferredTask(14) runs its AppInitCoroutine. */
class InitActivity : AppCompatActivity()
