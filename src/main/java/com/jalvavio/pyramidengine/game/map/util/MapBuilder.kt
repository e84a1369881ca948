/*
 * Builds noise-based Maps from either defaults or caller-supplied octaves, valley factor,
 * persistence, scale and elevation bounds. Every path creates a fresh Map and calls build on it.
 * buildComplexMap combines two maps: a broad low map and a ridged high map. The second is merged
 * into the first.
 */
package com.jalvavio.pyramidengine.game.map.util

import com.jalvavio.pyramidengine.game.map.Map

class MapBuilder{

    companion object {

        /**
         * Octave weights halve at each step.
         */
        val defaultOctaves = arrayOf<Double>(1.0, 0.5, 0.25, 0.125, 0.0625, 0.03125)

        /**
         * Read by index: 0 valley factor, 1 persistence, 3 low bound, 4 high bound; buildMap takes
         * the scale from getScale instead of index 2.
         */
        val defaultValues = arrayOf<Double>(
            1.6, // default valleyFactor
            0.4, // default persistence
            0.002, // default scale
            -1.0, //default waterlevel
            1.0, //default mountainlevel
        )
        fun buildMap(size: Int) : Map {
            val map = Map()
            map.build(size, defaultOctaves,defaultValues[0],defaultValues[1],getScale(size), defaultValues[3].toFloat(),defaultValues[4].toFloat())
            return map
        }

        fun buildCustom(seed: Int, size: Int, octaves: Array<Double>, valleyFactor: Double, persistence: Double, scale: Double, low: Float, high: Float) : Map {
            val map = Map()
            // The seed is assigned before build is called, so build sees it.
            map.seed = seed
            map.build(size, octaves, valleyFactor, persistence, scale, low, high)
            return map
        }


        fun buildCustom(size: Int, octaves: Array<Double>, valleyFactor: Double, persistence: Double, scale: Double, low: Float, high: Float) : Map {
            val map = Map()
            map.build(size, octaves, valleyFactor, persistence, scale, low, high)
            return map
        }

        fun buildComplexMap(): Map {

            val mapWater = Map()
            // Bounds come from the water level this fresh map holds before build, and the half
            // scale gives it broader features than map2.
            mapWater.build(
                500,
             defaultOctaves,
            1.0,
            0.2,
                getScale(500)/2,
                    mapWater.waterLevel,
                    mapWater.waterLevel + 0.4f
            )

            val map2 = Map()
            // Its range starts where mapWater's range ends, 0.4 above the water level, and spans
            // one more unit above that.
            map2.build(
                500,
                defaultOctaves,
                MapBuilder.defaultValues[0],
                MapBuilder.defaultValues[1],
                getScale(500),
                mapWater.waterLevel + 0.4f,
                mapWater.waterLevel + 1.4f
            )
            map2.makeRidge()



            mapWater.fillInWith(map2, Map.CONDITION_ABOVE_AVERAGE)
            mapWater.resetWater()
            return mapWater
        }

        /**
         * For size 500 this gives 0.004, so scale times size is always 2.
         */
        fun getScale(size: Int): Double {
            return 2.0 / size // this way noise maps will scale the same way regardless of map size
        }
    }
}
