/*
 * Builds a phone formatter on demand.
 */
package app.initializers

import app.phoneformat.PhoneFormat
import app.remoteconfig.RemoteConfigFetcher
import com.google.i18n.phonenumbers.PhoneNumberUtil

/** Kind 1: the phone formats of the country picker [fetcher]. */
class LazyInitializer(private val fetcher: RemoteConfigFetcher, private val kind: Int) : () -> Any {
    /**
     * Returns a new PhoneFormat on each call, over libphonenumber's shared PhoneNumberUtil.
     */
    override fun invoke(): Any = PhoneFormat(PhoneFormat.Util(PhoneNumberUtil.getInstance()))
}
