/*
 * Builds maps through MapBuilder and checks them with MapUtils. A seeded custom build must repeat
 * exactly, each land tile must carry the biome Tile.set gives its elevation, and ocean must be
 * exactly the low tiles joined to the border. The fixed-size builds are checked for bounds, null
 * off-map lookups and neighbour queries.
 */
package com.jalvavio.pyramidengine.game.map

import com.jalvavio.pyramidengine.game.map.tile.Tile
import com.jalvavio.pyramidengine.game.map.util.MapBuilder
import com.jalvavio.pyramidengine.game.map.util.MapUtils
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class MapTest {
    private fun build(seed: Int) = MapBuilder.buildCustom(seed, 40, MapBuilder.defaultOctaves, 1.6, 0.4, MapBuilder.getScale(40), -1f, 1f)
    /**
     * Flattens the map row by row, y outer and x inner; the !! makes a missing on-map tile fail
     * the test.
     */
    private fun tiles(m: Map) = (0 until m.size).flatMap { y -> (0 until m.size).map { x -> m.getTile(x, y)!! } }

    @Test
    fun `buildCustom gives noise elevations, Tile biomes and ocean spread from the border, the same for the same seed`() {
        val map = build(12345678)
        val tiles = tiles(map)
        val u = MapUtils(map)
        assertEquals(tiles.map { it.elevation to it.biome }, tiles(build(12345678)).map { it.elevation to it.biome })
        assertTrue(tiles.map { it.elevation }.distinct().size > 10)
        for (t in tiles) {
            val border = t.x == 0 || t.y == 0 || t.x == 39 || t.y == 39
            val low = t.elevation < map.waterLevel
            // Ocean is allowed only below waterLevel and on the border or next to other ocean, so
            // it spreads inward from the edge through low tiles.
            if (t.biome == Tile.BIOME_OCEAN) assertTrue(low && (border || u.isAdjacentToBiome(t, Tile.BIOME_OCEAN)))
            else {
                // A non-ocean tile must have the biome a fresh Tile gets from the same elevation,
                // 0 as the second argument and the same waterLevel.
                assertEquals(Tile(0).apply { set(t.elevation, 0f, map.waterLevel) }.biome, t.biome)
                assertFalse(low && (border || u.isAdjacentToBiome(t, Tile.BIOME_OCEAN)), "${t.x},${t.y} should be ocean")
            }
        }
        assertTrue(tiles.count { it.biome == Tile.BIOME_OCEAN } in 1 until tiles.size)
    }

    @Test
    fun `buildMap is size by size, and tiles or neighbours off the map are null`() {
        val map = MapBuilder.buildMap(16)
        val u = MapUtils(map)
        assertEquals(256, map.tiles.size)
        assertNotNull(map.getTile(15, 15))
        listOf(16 to 0, 0 to 16, -1 to 0, 0 to -1).forEach { (x, y) -> assertNull(u.getTile(x, y)) }
        val corner = map.getTile(0, 0)!!
        val onMap = mapOf(MapUtils.ADJACENT_TOP to (0 to 1), MapUtils.ADJACENT_RIGHT to (1 to 0), MapUtils.ADJACENT_TOPRIGHT to (1 to 1))
        // At corner (0,0) only the top, right and top-right indices lie on the map; onMap gives
        // null for every other index of 0..8, so those must return null.
        for (i in 0..8) assertEquals(onMap[i], u.getAdjacent(corner, i)?.let { it.x to it.y })
        val t = map.getTile(5, 5)!!
        val around = (0..7).map { u.getAdjacent(t, it)!!.elevation }
        assertEquals(around.min(), u.getAdjacent(t, true, MapUtils.CONDITION_LOWEST_ELEVATION)!!.elevation)
        // With true the lowest neighbour is compared against all eight directions, with false the
        // highest against only the first four.
        assertEquals(around.take(4).max(), u.getAdjacent(t, false, MapUtils.CONDITION_HIGHEST_ELEVATION)!!.elevation)
    }

    @Test
    fun `buildComplexMap is 500 by 500 with ridges filled in above the water layer's average`() {
        val map = MapBuilder.buildComplexMap()
        assertEquals(500, map.size)
        assertNotNull(map.getTile(499, 499))
        assertNull(map.getTile(500, 499))
        assertTrue(map.tiles.any { it.elevation > map.waterLevel + 0.4f })
    }
}
