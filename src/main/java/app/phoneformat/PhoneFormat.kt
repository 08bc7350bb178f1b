/*
 * Thin wrapper over libphonenumber's PhoneNumberUtil, fetching a region's example number and
 * printing a number in national format.
 */
package app.phoneformat

import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber
import com.google.i18n.phonenumbers.PhoneNumberUtil

/** Phone number examples and formats, through libphonenumber. */
class PhoneFormat(@JvmField val util: Util) {
    /**
     * Keeps the PhoneNumberUtil instance that both calls share.
     */
    class Util(private val numbers: PhoneNumberUtil) {
        /**
         * getExampleNumber returns null for a region code the library does not know.
         */
        fun numberFor(region: String): PhoneNumber? = numbers.getExampleNumber(region)

        /**
         * NATIONAL formatting leaves out the country calling code.
         */
        fun format(number: PhoneNumber?): String = numbers.format(number, PhoneNumberUtil.PhoneNumberFormat.NATIONAL)
    }
}
