/*
 * Compose screen for the event log, drawn from EventLoggerComposables inside the app theme.
 */
package com.tormenix.previewer.activities

import account.ComposableHelpers
import account.EventLoggerComposables
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.mutableStateListOf
import model.LoggedEvent

/** The events the app logged, each expandable and deletable, with the troubleshooting switch. */
class EventLoggerActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { ComposableHelpers.themedContent(false, EventLoggerComposables.eventLoggerContent) }
    }

    companion object {
        /** The events logged since the app started, oldest first. */
        @JvmField val events = mutableStateListOf<LoggedEvent>()
    }
}
