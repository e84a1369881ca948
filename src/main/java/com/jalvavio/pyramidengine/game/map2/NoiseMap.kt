package com.jalvavio.pyramidengine.game.map2

import com.jalvavio.pyramidengine.Base
import com.jalvavio.pyramidengine.game.map.util.OpenSimplexNoise
import java.util.Collections
import kotlin.math.floor
import kotlin.math.pow

class NoiseMap {

    /**
     * Only assigned by report(), so this stays 0 unless Base.DEBUG is set.
     */
    var averageElevation: Float = 0f
        private set


    var cacheSize: Int = 0                                                      // The cache is always square (cacheSize * cacheSize)
        private set
    private var cacheXStart: Int = 0
    private var cacheYStart: Int = 0                                    // Every cache element's contents is a mapping of 2d coordinates -> a 1d index in the elevationsCacheArray.
    internal lateinit var elevationsCacheIds: Array<Array<Int>>               // Coordinate(1,1) -> ElevationCache[1][1] = 7 -> elevationsCacheArray[7]
        private set
    internal val elevationsCacheArray = ArrayList<Float>()                      // An ArrayList containing the elevation data of a given cache.


    var seed: Long = 0
        internal set(seed) {
            field = seed
            this.noise = OpenSimplexNoise(seed)
            if (Base.DEBUG) println("map seed: $field")
        }

    private lateinit var noise: OpenSimplexNoise

    // Noise defaults and adjustable values:
    val defaultOctaves = Collections.unmodifiableList(listOf(1.0, 0.5, 0.25, 0.125, 0.0625, 0.03125))
    val defaultValues = Collections.unmodifiableList(listOf(1.6, 0.4, 0.002, -1.0, 1.0))
    val octaves = defaultOctaves.toTypedArray()      // In descending order, describing the fractal noise's octaves, for the sake of adjustability.
    var valleyFactor = defaultValues[0]                       // Exponent applied to the elevation to highlight valleys.
    var persistence = defaultValues[1]
    var scale = defaultValues[2]
    var low = defaultValues[3].toFloat()
    var high = defaultValues[4].toFloat()


    init {
        // Setting the seed creates the noise generator, which cacheTiles below needs.
        genSeed()
        resetNoiseValues()
        cacheTiles(0, 0, 1)          // initialize the elevation cache
    }




    /**
     * Caches the elevations of the size * size tiles starting at xStart/yStart.
     * @param size how many tiles each axis of the cache spans
     */
    fun cacheTiles(xStart: Int, yStart: Int, size: Int) {
        cacheSize = size
        cacheXStart = xStart
        cacheYStart = yStart
        elevationsCacheIds = Array(size) { Array(size) { -1 } }

        elevationsCacheArray.clear()
        val startTime = System.currentTimeMillis()

        for (y in yStart until yStart + size) {
            for (x in xStart until xStart + size) {
                elevationsCacheArray.add(calcElevation(x, y))
                elevationsCacheIds[x - xStart][y - yStart] = elevationsCacheArray.size - 1
            }
        }

        if (Base.DEBUG) {
            val time = System.currentTimeMillis() - startTime
            try {
                // time / 1000 is integer division, so any run under 1000 ms divides by zero. The
                // ArithmeticException is caught below, and the line is printed without a speed.
                val speed = elevationsCacheArray.size / (time / 1000)
                println("caching ${elevationsCacheArray.size} tiles took ${time}ms, or $speed tiles/second")
            } catch (e: ArithmeticException) {
                println("caching ${elevationsCacheArray.size} tiles took ${time}ms")
            }
            report()
        }
    }








    // Returns a tile's cached elevation, or calculates it if it isn't cached.
    fun getElevation(x: Int, y: Int): Float {
        try {
            // Uncached cells hold -1, so the list lookup throws for them. Coordinates outside the
            // cache throw on the array lookup. Both fall back to computing the elevation.
            return elevationsCacheArray[elevationsCacheIds[x - cacheXStart][y - cacheYStart]]
        } catch (e: Exception) {
            if (Base.DEBUG) {
                e.printStackTrace()
                println("couldn't find cache for: $x $y. Calculating && returning value..")
            }
            return calcElevation(x, y)
        }
    }



    private fun calcElevation(x: Int, y: Int): Float {


        return calcElevation(
                x, y,
                octaves,
                valleyFactor, persistence, scale,
                low, high)
    }






    private fun calcElevation(x: Int, y: Int,
                              octavesIn: Array<Double>,
                              valleyFactor: Double, persistence: Double, scale: Double,
                              lowIn: Float, highIn: Float): Float {

        // Create a temporary 0-based range
        var low = lowIn
        var high = highIn
        var zeroing = 0F

        // Math.pow returns NaN for a negative base with a non-integer exponent, so the range is
        // shifted to start at 0. With the defaults, -1..1 becomes 0..2 with zeroing = 1.
        if(low < 0) {
            zeroing = -low
            low += zeroing
            high += zeroing
        }

//the weighted octaves
        var n = octavesIn[0] * noise(16, x*1.0, y*1.0, persistence, scale, low, high, noise)  +
            octavesIn[1] * noise(16, x*2.0, y*2.0, persistence, scale, low, high, noise)  +
            octavesIn[2] * noise(16, x*4.0, y*4.0, persistence, scale, low, high, noise)  +
            octavesIn[3] * noise(16, x*8.0, y*8.0, persistence, scale, low, high, noise)  +
            octavesIn[4] * noise(16, x*16.0, y*16.0, persistence, scale, low, high, noise)  +
            octavesIn[5] * noise(16, x*32.0, y*32.0, persistence, scale, low, high, noise)

        // Divides by the sum of the weights so the result stays a weighted average. With the
        // defaults that sum is 1.96875.
        n /= (octavesIn[0] + octavesIn[1] + octavesIn[2] + octavesIn[3] + octavesIn[4] + octavesIn[5])

        var tileBase = 100
        // Truncates to two decimals, e.g. n = 1.237 gives 123 and then 1.23. The valley exponent
        // is truncated the same way: 1.6 gives 160 and then 1.6.
        val middle = floor(n* tileBase)     // Rounded down to two decimals
        val valleyBase = floor(valleyFactor* tileBase) // Rounded down to two decimals

        n = (middle / tileBase).pow(valleyBase / tileBase)  // Raise n to the power of the valley factor

        // The offset is removed after the power. With the defaults, n = 2 gives 2^1.6 - 1, about
        // 2.03.
        return (n-zeroing).toFloat()   // Shift back by the zeroing offset
    }





    /**
     * returns the noise value after all the calculation
     */
    private fun noise(iterations: Int, x: Double, y: Double, persistence: Double, scale:Double, low: Float, high: Float, openSimplexNoise: OpenSimplexNoise): Float {
        // maxAmp sums the amplitudes so the division below keeps the total in the range of a
        // single term.
        var maxAmp = 0.0
        var amp = 1.0
        var freq = scale
        var noise = 0.0

// add successively smaller, higher-frequency terms
        for(i in 0..iterations-1) {

            noise += openSimplexNoise.eval(x * freq, y * freq) * amp
            maxAmp += amp
            amp *= persistence
            freq *= 2.0
        }

// take the average value of the iterations
        noise /= maxAmp

// normalize the result
        noise = noise * (high - low) / 2.0 + (high + low) / 2.0

        return noise.toFloat()
    }






    /** reset the noise values for the map generation thing **/
    fun resetNoiseValues(){

        // Copies element by element, so the octaves array keeps its identity.
        for(i in octaves.indices) {
            octaves[i] = defaultOctaves[i]
        }

        valleyFactor = defaultValues[0]
        persistence = defaultValues[1]
        scale = defaultValues[2]
        low = defaultValues[3].toFloat()
        high = defaultValues[4].toFloat()
    }






    // Generates a new random seed and creates a new instance of OpenSimplexNoise with it.
    fun genSeed() {
        // Math.random() is in [0, 1), giving seeds from 10,000,000 to 19,999,999.
        this.seed = (Math.random() * 10000000L).toLong() + 10000000L
    }




    // A simple method used for debugging
    private fun report() {
        if (!Base.DEBUG)
            return
        var min = 1f
        var max = 0f
        var sum = 0f
        var size = 0
        for (j in 0 until cacheSize) {
            for (i in 0 until cacheSize) {
                val value = getElevation(i, j)
                if (value < min) min = value
                if (value > max) max = value
                sum += value
                size++
            }
        }

        // With an empty cache this is 0f / 0, which gives NaN.
        averageElevation = sum / size;

        if (Base.DEBUG) println("Elevation: low $min | high $max | avg $averageElevation")
    }

}
