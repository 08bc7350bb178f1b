package country

/** A country of the bundled list: ISO 3166 alpha-2 code, name and dialling code. */
data class Country(val iso2: String, val name: String, val code: Int)
