/*
 * Models the macros that get substituted into VAST tracking pixels and ad request URLs. Each
 * subclass fixes a macro's name, turns its typed input into the list of string values, and sets
 * which contexts the macro may appear in. The companion object holds a shared UTC timestamp
 * pattern, which Timestamp clones for its own use, and a create factory for macros that have no
 * dedicated subclass.
 */
package com.bitmovin.vastclient.internal.macros

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

sealed class Macro(
    val name: String,
    val values: List<String>,
    val contexts: List<MacroContext>,
) {

    class AdServingId(value: String) : Macro(
        "ADSERVINGID",
        listOf(value),
        listOf(MacroContext.TrackingPixel),
    )

    class CacheBusting(value: Int) : Macro(
        "CACHEBUSTING",
        listOf(value.toString()),
        listOf(MacroContext.TrackingPixel, MacroContext.VastRequestUrl),
    ) {
        /**
         * Only eight-digit values are accepted, so 1234 throws IllegalArgumentException while
         * 12345678 passes.
         */
        init { require(value in 10000000..99999999) }
    }

    class ErrorCode(value: Int) : Macro(
        "ERRORCODE",
        listOf(value.toString()),
        listOf(MacroContext.TrackingPixel),
    )

    class GdprConsent(value: String) : Macro(
        "GDPRCONSENT",
        listOf(value),
        listOf(MacroContext.TrackingPixel, MacroContext.VastRequestUrl),
    )

    /**
     * A Boolean is encoded as a digit, so true gives the single value "1" and false gives "0".
     */
    class LimitAdTracking(value: Boolean) : Macro(
        "LIMITADTRACKING",
        listOf(if (value) "1" else "0"),
        listOf(MacroContext.TrackingPixel, MacroContext.VastRequestUrl),
    )

    class OmidPartner(value: String) : Macro(
        "OMIDPARTNER",
        listOf(value),
        listOf(MacroContext.TrackingPixel, MacroContext.VastRequestUrl),
    )

    class Reason(value: Int) : Macro(
        "REASON",
        listOf(value.toString()),
        listOf(MacroContext.TrackingPixel),
    )

    /**
     * The formatter default is a clone because SimpleDateFormat keeps mutable state, and sharing
     * one instance is not thread-safe; a value of 0L formats as "1970-01-01T00:00:00.000+0000".
     */
    class Timestamp(
        value: Long = System.currentTimeMillis(),
        formatter: DateFormat = timestampFormat.clone() as DateFormat,
    ) : Macro(
        "TIMESTAMP",
        listOf(formatter.format(value)),
        listOf(MacroContext.TrackingPixel, MacroContext.VastRequestUrl),
    )

    class VerificationVendors(value: List<String>) : Macro(
        "VERIFICATIONVENDORS",
        value,
        listOf(MacroContext.VastRequestUrl),
    )

    private class MacroImpl(name: String, values: List<String>, contexts: List<MacroContext>) : Macro(name, values, contexts)

    companion object {
        private val timestampFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }

        /**
         * Gives callers outside the sealed hierarchy a way to build a macro with any name, values
         * and contexts.
         */
        @JvmStatic
        fun create(name: String, values: List<String>, contexts: List<MacroContext>): Macro {
            return MacroImpl(name, values, contexts)
        }
    }
}
