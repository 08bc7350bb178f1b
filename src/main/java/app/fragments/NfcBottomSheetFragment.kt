/*
 * Shows a bottom sheet that is not kept always expanded, has a fixed corner radius and offers one
 * cancel button. However the sheet closes, an NfcBottomSheetDismissedEvent is posted on the
 * default EventBus so subscribers learn it is gone.
 */
package app.fragments

import android.content.DialogInterface
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import app.events.NfcBottomSheetDismissedEvent
import app.bramelio.BrameLioFragment
import design.vitaminak.myfirst150wordslite.R
import org.greenrobot.eventbus.EventBus

class NfcBottomSheetFragment : BrameLioFragment() {
     override fun isAlwaysExpanded(): Boolean {
         return false
     }

     override fun computeCornerRadius(): Float {
         // Converts 30 density-independent pixels to pixels with the system display density. For
         // example, 30 × 2.0 gives 60 px on a density-2 screen.
         return 30 * Resources.getSystem().displayMetrics.density
     }

     override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
         super.onCreateView(inflater, container, savedInstanceState)

         val contentView = inflater.inflate(R.layout.nfc_bottomsheet_fragment, container, false)
         contentView.findViewById<Button>(R.id.nfc_bottomsheet_cancel)
                 ?.setOnClickListener {
                     dismiss()
                 }

         return contentView
     }

      override fun onDismiss(dialog: DialogInterface) {
          super.onDismiss(dialog)
          // Posting here rather than in the button listener means every dismissal path notifies
          // subscribers, not only the cancel button.
          EventBus.getDefault().post(NfcBottomSheetDismissedEvent())
      }
 }
