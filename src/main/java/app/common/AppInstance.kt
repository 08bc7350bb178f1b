package app.common

typealias AppInstance = com.google.firebase.FirebaseApp
