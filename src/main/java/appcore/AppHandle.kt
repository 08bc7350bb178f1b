package appcore

/** Firebase's app handle, named in account/CallbackHandler's imports (its user delete now asks FirebaseUser.delete()). */
class AppHandle
