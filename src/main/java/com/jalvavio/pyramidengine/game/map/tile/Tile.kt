/*
 * Holds one map cell with its grid position, its biome code, and elevation, moisture and latitude
 * values that the setters clamp to fixed ranges. Callers pass raw values to set, which stores them
 * and then picks a biome from elevation measured against a water level; isWater later reads that
 * biome code back.
 */
package com.jalvavio.pyramidengine.game.map.tile

class Tile(val id: Int) {
    var x = 0
        internal set
    var y = 0
        internal set
    var biome = 0
        internal set
    var elevation = 0f
        private set(value) {
            field = value.coerceIn(0f, 1f)
        }
    var moisture = 0f
        private set(value) {
            field = value.coerceIn(0f, 1f)
        }
    var latitude = 0f
        private set(value) {
            field = value.coerceIn(-90f, 90f)
        }

    /**
     * Moisture and elevation are stored before the biome is chosen, because determineBiome reads
     * the already-clamped elevation; the water level is also clamped to 0..1.
     */
    fun set(elevation: Float, moisture: Float, waterLevel: Float) {
        this.moisture = moisture
        this.elevation = elevation
        determineBiome(waterLevel.coerceIn(0f, 1f))
    }

    private fun determineBiome(waterLevel: Float) {

        val e: Float = elevation

        // Each band sits a fixed step above the water level; with waterLevel 0.3 and elevation
        // 0.35, 0.35 is not below 0.32 but is below 0.5, so the tile becomes grassland.
        if (e < 0.0f + waterLevel) {
            //lake
            biome = BIOME_LAKE
        } else if (e < 0.02f + waterLevel) {
            // beach
            biome = BIOME_BEACH
        } else if (e < 0.2f + waterLevel) {
            // land
            biome = BIOME_GRASSLAND
        } else if (e < 0.5f + waterLevel) {
            biome = BIOME_SHRUBLAND
        } else {
            biome = BIOME_MOUNTAIN

        }
    }

    /**
     * Water codes (ocean, lake, river) are all below 100 and land codes start at 103, so the
     * threshold splits them.
     */
    fun isWater(): Boolean {
        if (biome < 100) {
            return true
        }
        return false
    }

    companion object {
        val BIOME_OCEAN = 0
        val BIOME_LAKE = 2
        val BIOME_RIVER = 3
        val BIOME_BEACH = 103
        val BIOME_DESERT = 104
        val BIOME_GRASSLAND = 105
        val BIOME_FOREST = 106
        val BIOME_STEPPE = 107
        val BIOME_SHRUBLAND = 108
        val BIOME_TAIGA = 109
        val BIOME_MOUNTAIN = 110
        val BIOME_MOUNTAIN_SNOW = 111
    }

}
