/*
 * Passes an id through unchanged, returning exactly the value given.
 */
package com.vallenex.itvfusion.tv.yourtv

object STBOverridesImpl {
    fun matchId(id: Int): Int {
        return id
    }
}
