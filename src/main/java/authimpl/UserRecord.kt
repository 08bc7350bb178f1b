package authimpl

/** The Firebase user's record, named in account/CallbackHandler's imports (now FirebaseUser). */
class UserRecord
