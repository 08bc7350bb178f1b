package app.country

/** A country a phone number can be from: its region [code] (e.g. "GB"), name and calling code. */
class Country(val code: String, val name: String, val callingCode: Int)
