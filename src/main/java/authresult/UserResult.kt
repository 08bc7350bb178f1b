package authresult

/** A sign-in's result, with the signed-in user: Firebase Auth's public AuthResult. */
typealias UserResult = com.google.firebase.auth.AuthResult
