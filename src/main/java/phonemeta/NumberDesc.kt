package phonemeta

/** A kind of phone number, by the regex [pattern] its national numbers match. */
class NumberDesc(val pattern: String)
