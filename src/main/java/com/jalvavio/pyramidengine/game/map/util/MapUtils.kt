/*
 * Answers neighbourhood questions about one Map's tiles: lookup by coordinate, the neighbour in a
 * given direction, the lowest or highest neighbour, adjacency tests, and turning low coastal tiles
 * into ocean. Every query goes through getTile, which maps x and y through map.tilesTable to an
 * index into map.tiles. Coordinates outside the table come back as null, and the callers skip
 * those. The direction constants are ordered so the four edge neighbours come before the four
 * corners.
 */
package com.jalvavio.pyramidengine.game.map.util

import com.jalvavio.pyramidengine.game.map.Map
import com.jalvavio.pyramidengine.game.map.tile.Tile

class MapUtils(val map: Map) {

    fun getTile(x: Int, y: Int): Tile? {
        try {
            // An x or y outside tilesTable throws ArrayIndexOutOfBoundsException, which is turned
            // into null so edge tiles simply have fewer neighbours.
            return map.tiles.get(map.tilesTable[x][y])
        } catch (e: ArrayIndexOutOfBoundsException) {
            return null
        }
    }

    fun getAdjacent(tile: Tile, index: Int): Tile? {
        // Top is y + 1, so y grows upward; an index outside 0..7 returns null.
        if (index == ADJACENT_TOP) {
            return getTile(tile.x, tile.y + 1)
        } else if (index == ADJACENT_RIGHT) {
            return getTile(tile.x + 1, tile.y)
        } else if (index == ADJACENT_BOTTOM) {
            return getTile(tile.x, tile.y - 1)
        } else if (index == ADJACENT_LEFT) {
            return getTile(tile.x - 1, tile.y)
        } else if (index == ADJACENT_TOPRIGHT) {
            return getTile(tile.x + 1, tile.y + 1)
        } else if (index == ADJACENT_BOTTOMRIGHT) {
            return getTile(tile.x + 1, tile.y - 1)
        } else if (index == ADJACENT_BOTTOMLEFT) {
            return getTile(tile.x - 1, tile.y - 1)
        } else if (index == ADJACENT_TOPLEFT) {
            return getTile(tile.x - 1, tile.y + 1)
        } else {
            return null
        }
    }

    /**
     * With neighbour elevations top 0.5, right 0.3 and bottom 0.3, the lowest condition returns
     * right, because the strict comparison keeps the earlier index on ties. Any other condition
     * value returns the first neighbour found. The result is null when no neighbour exists.
     */
    fun getAdjacent(tile: Tile, includeCorners: Boolean, condition: Int): Tile? {
        var returnTile: Tile? = null

        for (i in ADJACENT_TOP..ADJACENT_TOPLEFT) {
            // Indices 0..3 are the edge neighbours, so corners are skipped unless includeCorners
            // is set.
            if (includeCorners || i <= ADJACENT_LEFT) {
                val t = getAdjacent(tile, i)
                if (t != null) {
                    if (returnTile == null) {
                        returnTile = t
                    }

                    if (condition == CONDITION_LOWEST_ELEVATION && t.elevation < returnTile.elevation) {
                        returnTile = t
                    } else if (condition == CONDITION_HIGHEST_ELEVATION && t.elevation > returnTile.elevation) {
                        returnTile = t
                    }
                }
            }
        }

        return returnTile
    }

    fun checkFlipToOcean(tile: Tile?) {
        if (tile != null) {
            // Applies to any non-ocean biome, lakes and beaches included, if the elevation is
            // below 0.1 and an edge neighbour is ocean.
            if (tile.elevation < 0.1 && tile.biome != Tile.BIOME_OCEAN) {
                if (isAdjacentToBiome(tile, Tile.BIOME_OCEAN)) {
                    tile.biome = Tile.BIOME_OCEAN
                }
            }
        }
    }

    fun isAdjacent(tile: Tile, tile2: Tile): Boolean {
        //if they are the same tile
        if (tile.x == tile2.x && tile.y == tile2.y) {
            return false
        }
        //if tile2.x is bigger or less than one away from tile.x in either direction
        //if tile2.y is bigger or less than one away from tile.y in either direction
        return Math.abs(tile.x - tile2.x) < 2 &&
               Math.abs(tile.y - tile2.y) < 2
    }

    /**
     * Only the four edge neighbours are checked, never the corners.
     */
    fun isAdjacentToBiome(tile: Tile, biome: Int): Boolean {
        var t = getTile(tile.x, tile.y + 1)
        if (t != null && t.biome == biome) {
            return true
        }
        t = getTile(tile.x + 1, tile.y)
        if (t != null && t.biome == biome) {
            return true
        }
        t = getTile(tile.x, tile.y - 1)
        if (t != null && t.biome == biome) {
            return true
        }
        t = getTile(tile.x - 1, tile.y)
        if (t != null && t.biome == biome) {
            return true
        }
        return false
    }

    /**
     * The range loop in getAdjacent depends on TOP being the lowest value and TOPLEFT the highest.
     */
    companion object {
        val ADJACENT_TOP = 0
        val ADJACENT_RIGHT = 1
        val ADJACENT_BOTTOM = 2
        val ADJACENT_LEFT = 3
        val ADJACENT_TOPRIGHT = 4
        val ADJACENT_BOTTOMRIGHT = 5
        val ADJACENT_BOTTOMLEFT = 6
        val ADJACENT_TOPLEFT = 7

        val CONDITION_LOWEST_ELEVATION = 0
        val CONDITION_HIGHEST_ELEVATION = 1
    }
}
