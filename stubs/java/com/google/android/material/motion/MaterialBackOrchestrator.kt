// Stand-in for Material 1.10's MaterialBackOrchestrator (the served Material is 1.9.0): sends the window's back gestures to [onBack] ahead of other callbacks.
package com.google.android.material.motion

import android.os.Build
import android.view.View
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher

class MaterialBackOrchestrator(val view: View, val onBack: () -> Unit) {
    fun startListeningForBackCallbacksWithPriorityOverlay() {
        // Only invoked backs arrive; Material also forwards predictive-back progress.
        if (Build.VERSION.SDK_INT >= 33) view.findOnBackInvokedDispatcher()
            ?.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, OnBackInvokedCallback { onBack() })
    }
}
