package app.errors

typealias DependencyException = com.google.firebase.components.DependencyException
