/*
 * The phone-number library's supported region codes, read again on each access.
 */
package app.regions

import com.google.i18n.phonenumbers.PhoneNumberUtil

object RegionCodes {
    /** The regions phone numbers can be read for. */
    val all: Set<String> get() = PhoneNumberUtil.getInstance().supportedRegions
}
