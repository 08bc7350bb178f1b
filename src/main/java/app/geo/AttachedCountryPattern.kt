package app.geo

import countries.Country

/**
 * A pattern attached to a country.
 */
data class AttachedCountryPattern(
    val country: Country,
    val pattern: String,
) : PatternAttachment() {
    /**
     * Embeds the country through its own toString, plus the raw pattern.
     */
    override fun toString(): String = "Attached(country=$country, pattern=$pattern)"
}
