// Stand-in for Android-PickerView's wheel view (not served): holds the current item and tells listener [e] which item is selected.
package com.contrarywind.view

import android.content.Context
import android.view.View

class WheelView(context: Context) : View(context) {
    var currentItem = 0
    lateinit var e: OnItemSelectedListener

    fun interface OnItemSelectedListener {
        fun b(index: Int)
    }
}
