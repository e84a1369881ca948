/*
 * Caches a 4 by 4 window of a NoiseMap and compares it with an uncached map given the same seed.
 */
package com.jalvavio.pyramidengine.game.map2

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class NoiseMapTest {
    @Test
    fun `cacheTiles caches exactly its window, and every elevation equals the uncached one`() {
        val map = NoiseMap()
        map.cacheTiles(2000, -8, 4)
        val fresh = NoiseMap().apply { seed = map.seed }
        assertEquals((-8 until -4).flatMap { y -> (2000 until 2004).map { x -> fresh.getElevation(x, y) } }, map.elevationsCacheArray)
        // Two corners inside the window, two points just outside it and one far away must all
        // match the uncached value.
        for ((x, y) in listOf(2000 to -8, 2003 to -5, 2004 to -8, 1999 to -5, 1 to 2))
            assertEquals(fresh.getElevation(x, y), map.getElevation(x, y), "$x,$y")
    }
}
