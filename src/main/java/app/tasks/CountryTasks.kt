/*
 * Builds a country for every known region code, using the display name in the device language, and
 * sorts the countries by name. The fetch step appends that list to the fetcher's list, then
 * selects the country whose code matches the device locale's region, if one is found.
 */
package app.tasks

import countries.Country
import app.regions.RegionCodes
import app.remoteconfig.RemoteConfigFetcher
import kotlinx.coroutines.CoroutineScope
import java.util.Locale

/** Loads the country picker's countries (by name), then selects the device's country if listed. */
class FetchCoroutine(private val fetcher: RemoteConfigFetcher, completion: Any?) : suspend (CoroutineScope) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) {
        // Calls the loader directly inside the same coroutine, so the list is complete before it
        // is appended and searched.
        val countries = LoadCoroutine(fetcher, null)(scope) as List<*>
        (fetcher.sixth as MutableList<Any?>).addAll(countries)
        RemoteConfigFetcher.findCountry(fetcher, countries, Locale.getDefault().country)?.let { RemoteConfigFetcher.selectCountry(fetcher, it) }
    }
}

/** The countries phone numbers can be read for, by name. */
class LoadCoroutine(private val fetcher: RemoteConfigFetcher, completion: Any?) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = RegionCodes.all
        .map { Country(it, Locale("", it).displayCountry) }
        .sortedBy { it.name }
}
