/*
 * Checks that a fresh Date reads 12:00, each increment adds a minute and carries into the hour,
 * and reset restores it.
 */
package com.jalvavio.pyramidengine.game

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class DateTest {
    @Test
    fun `reset shows 12-00 and each increment adds a minute, carrying into the hour`() {
        val date = Date()
        assertEquals("12:00", date.time())
        repeat(59) { date.increment() }
        assertEquals("12:59", date.time())
        date.increment()
        // Sixty increments: 12:59 plus one carries to 13:00, and updates counts all 60.
        assertEquals("13:00" to 60L, date.time() to date.updates)
        date.reset()
        assertEquals("12:00" to 0L, date.time() to date.updates)
    }
}
