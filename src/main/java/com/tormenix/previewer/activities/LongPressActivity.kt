package com.tormenix.previewer.activities

import androidx.appcompat.app.AppCompatActivity

/** The screen FinishActivityRunnable closes. */
class LongPressActivity : AppCompatActivity()
