package app.logging

/** The app's logger under the name the callbacks import. */
typealias Logger = logging.Logger3
