/*
 * Checks the Macro types: the name, values and contexts each carries, the eight-digit range
 * CacheBusting accepts, and how Timestamp renders an epoch-millisecond time as UTC text. Each test
 * builds macros directly and compares their fields, with no other setup.
 */
package com.bitmovin.vastclient.internal.macros

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class MacroTest {

    @Test
    fun macrosCarryNameValuesAndContexts() {
        val both = listOf(MacroContext.TrackingPixel, MacroContext.VastRequestUrl)
        val custom = Macro.create("CUSTOM", listOf("a", "b"), listOf(MacroContext.VastRequestUrl))
        assertEquals("CUSTOM", custom.name)
        assertEquals(listOf("a", "b"), custom.values)
        assertEquals(listOf(MacroContext.VastRequestUrl), custom.contexts)

        val limit = Macro.LimitAdTracking(true)
        assertEquals("LIMITADTRACKING", limit.name)
        assertEquals(listOf("1"), limit.values)
        // LimitAdTracking belongs to both contexts, VerificationVendors only to the request URL,
        // and ErrorCode only to a tracking pixel.
        assertEquals(both, limit.contexts)
        assertEquals(listOf("0"), Macro.LimitAdTracking(false).values)

        val vendors = Macro.VerificationVendors(listOf("v1", "v2"))
        assertEquals(listOf("v1", "v2"), vendors.values)
        assertEquals(listOf(MacroContext.VastRequestUrl), vendors.contexts)
        assertEquals(listOf(MacroContext.TrackingPixel), Macro.ErrorCode(303).contexts)
    }

    @Test
    fun cacheBustingTakesEightDigitsOnly() {
        // These are the smallest and largest eight-digit numbers; a seven-digit or a nine-digit
        // number just outside the range must throw IllegalArgumentException.
        assertEquals(listOf("10000000"), Macro.CacheBusting(10000000).values)
        assertEquals(listOf("99999999"), Macro.CacheBusting(99999999).values)
        assertThrows(IllegalArgumentException::class.java) { Macro.CacheBusting(9999999) }
        assertThrows(IllegalArgumentException::class.java) { Macro.CacheBusting(100000000) }
    }

    @Test
    fun timestampRendersUtcOnceAtConstruction() {
        val epoch = Macro.Timestamp(0L)
        assertEquals("TIMESTAMP", epoch.name)
        assertEquals(listOf("1970-01-01T00:00:00.000+0000"), epoch.values)
        // 1_000_000_000_123 ms is one billion seconds plus 123 ms after the epoch, shown with
        // millisecond precision and a +0000 offset.
        assertEquals(listOf("2001-09-09T01:46:40.123+0000"), Macro.Timestamp(1_000_000_000_123L).values)
    }
}
