/*
 * A phone field's country is either the shared initial instance, meaning no country has been
 * chosen yet, or a SelectedCountry holding the country and its mask.
 */
package app.state

import countries.Country

/** The phone field's country: none chosen yet ([initial]), or a [SelectedCountry]. */
open class CountryState {
    companion object {
        @JvmField val initial = CountryState()
    }
}

/** The chosen [country] and the input [mask] of its numbers ("0" for each digit). */
class SelectedCountry(val country: Country, val mask: String) : CountryState()
