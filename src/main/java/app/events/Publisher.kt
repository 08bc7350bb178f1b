package app.events

typealias Publisher = com.google.firebase.events.Publisher
