package authcore

/** The signed-in Firebase user and its delete callback, named in account/CallbackHandler's imports (now FirebaseUser and SignInCompleteListener). */
class AuthUser
class UserCallback
