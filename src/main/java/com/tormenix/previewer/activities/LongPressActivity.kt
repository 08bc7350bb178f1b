package com.tormenix.previewer.activities

import androidx.appcompat.app.AppCompatActivity

/** The screen FinishActivityRunnable closes; STATE is the state constant it reads. */
class LongPressActivity : AppCompatActivity() {
    companion object { @JvmField val STATE = 0 }
}
