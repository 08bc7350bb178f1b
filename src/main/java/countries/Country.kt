package countries

/** A country of the phone-mask picker: its region code (e.g. "ES") and name. */
data class Country(val code: String, val name: String)
