/*
 * Generates a square heightmap of tiles from OpenSimplex noise and then reshapes it. Setting the
 * seed derives separate elevation and moisture seeds and rebuilds both noise generators, and the
 * init block does this so the lateinit generators exist before any build. build must run first: it
 * creates the tile list and lookup table, fills each tile with fractal noise, marks ocean through
 * resetWater, then records the average elevation in report. Later passes (makeRidge, the two
 * smoothing methods, fillInWith) rewrite tile elevations in place through Tile.set, passing the
 * current waterLevel each time.
 */
package com.jalvavio.pyramidengine.game.map

import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.math.Vector2
import com.jalvavio.pyramidengine.Base.Companion.DEBUG
import com.jalvavio.pyramidengine.game.map.tile.Tile
import com.jalvavio.pyramidengine.game.map.util.MapUtils
import com.jalvavio.pyramidengine.game.map.util.OpenSimplexNoise
import kotlin.math.abs
import kotlin.math.floor

class Map {
    protected var elevationSeed:Int = 0
    protected var moistureSeed:Int = 0
    protected lateinit var moistureNoise:OpenSimplexNoise
        private set
    protected lateinit var elevationNoise:OpenSimplexNoise
        private set
    /**
     * Each assignment splits the value into two parts: for 12000000, elevationSeed is 12000000 / 3
     * = 4000000 and moistureSeed is 8000000, and both noise generators are replaced.
     */
    var seed:Int = 0
        internal set(value) {
            field = value
            elevationSeed = value / 3
            moistureSeed = value - elevationSeed

            elevationNoise = OpenSimplexNoise(elevationSeed)
            moistureNoise = OpenSimplexNoise(moistureSeed)
            if(DEBUG)println("seed: $seed. e: $elevationSeed m: $moistureSeed")
        }
    var size:Int = 0
        protected set
    internal lateinit var tilesTable:Array<Array<Int>>
        private set
    internal val tiles = ArrayList<Tile>()
    private val utils = MapUtils(this)

    init {
        genSeed()
    }

    var waterLevel = 0.1f

    internal fun genSeed(){
        // Picks an eight-digit seed, so the split in the seed setter always gives two positive
        // seeds.
        seed = MathUtils.random(10000000,19999999)
    }

    /**
     * Runs three steps in a fixed order: create tiles, fill elevations, report. The later steps
     * read size and tiles, so onBuild has to come first.
     */
    internal fun build(size:Int,octaves: Array<Double>, valleyFactor:Double,
                       persistence: Double, scale:Double,low:Float,high:Float){
        onBuild(size)

        buildMap(octaves,valleyFactor,persistence,scale,low,high)

        onFinishBuild()
    }

    /**
     * Creates tiles row by row, so a tile's id equals its index in tiles. tilesTable is indexed
     * [x][y] and holds those ids; -1 marks a slot with no tile.
     */
    private fun onBuild(size:Int){
        this.size = size
        tiles.clear()
        for(y in 0 until size){
            for(x in 0 until size){
                tiles.add(Tile(tiles.size))
                tiles.last().x = x
                tiles.last().y = y
            }
        }
        tilesTable = Array(size){Array(size){-1} }
        tiles.forEach { tilesTable[it.x][it.y] = it.id }
    }

    private fun onFinishBuild(){
        report()
    }

    /**
     * Fills elevation at every position that has a tile, then classifies ocean from the new
     * elevations.
     */
    private fun buildMap(octaves: Array<Double>, valleyFactor:Double, persistence: Double,
                         scale:Double,low:Float,high:Float){
        var maxElevation = low
        for(y in 0 until size){
            for(x in 0 until size){
                val tile = utils.getTile(x,y)
                if(tile != null) {
                    genTile(tile, octaves, valleyFactor, persistence, scale, low, high)
                    if(tile.elevation > maxElevation)maxElevation = tile.elevation
                }
            }
        }
        resetWater()
    }

    /**
     * Makes the single layer form mountains
     */
    internal fun makeRidge(){
        for(tile in tiles){
            tile.set(abs(tile.elevation),tile.moisture,waterLevel)
        }
    }

    private var averageElevation = 0f

    /**
     * The sum is a weighted average of six noise layers at coordinate multipliers 1, 2, 4, 8, 16
     * and 32, so octaves needs at least six weights, and a zero weight sum gives a non-finite
     * result.
     */
    private fun genTile(tile:Tile,octaves:Array<Double>,valleyFactor:Double,
                        persistence: Double, scale:Double,low:Float,high:Float){
        var low = low;var high = high;
        var offset = 0f
        // Math.pow returns NaN for a negative base with a fractional exponent, so a negative range
        // is shifted up to start at zero. For low -1 and high 1, offset is 1 and the range becomes
        // 0..2. The offset is subtracted again after pow.
        if(low < 0){
            offset = -low
            low += -low
            high += offset
        }

        val elevation:Double =((
                octaves[0] * noise(16,1.0 * tile.x,1.0*tile.y,
                       persistence,scale,low,high,elevationNoise) +
                octaves[1] * noise(16,2.0 * tile.x,2.0*tile.y,
                        persistence,scale,low,high,elevationNoise) +
                octaves[2] * noise(16,4.0 * tile.x,4.0*tile.y,
                        persistence,scale,low,high,elevationNoise) +
                octaves[3] * noise(16,8.0 * tile.x,8.0*tile.y,
                        persistence,scale,low,high,elevationNoise) +
                octaves[4] * noise(16,16.0 * tile.x,16.0*tile.y,
                        persistence,scale,low,high,elevationNoise) +
                octaves[5] * noise(16,32.0 * tile.x,32.0*tile.y,
                        persistence,scale,low,high,elevationNoise)
                )/(octaves[0]+octaves[1]+octaves[2]+octaves[3]+octaves[4]+octaves[5]))


        // Both values are truncated to two decimals: an elevation of 0.456 becomes 0.45, and with
        // a valleyFactor of 2.0 the result is 0.45^2 = 0.2025. Exponents above 1 push middle
        // values down more than high ones.
        val flooredElevation = floor(elevation * 100.0) / 100.0
        val flooredValleyFactor = floor(valleyFactor * 100.0) / 100.0
        val res = Math.pow(flooredElevation, flooredValleyFactor)
        if(DEBUG && res.isNaN())
            println("elevation is nan. $elevation | $valleyFactor | $flooredElevation | $flooredValleyFactor")
        tile.set((res - offset).toFloat(),0f, waterLevel)
    }

    private fun genTile(tile:Tile,lowElevationFactor:Double,mediumElevationFactor:Double,highElevationFactor:Double,
                        valleyFactor:Double,floorFactor:Double,edgeFactor:Double,prominenceFactor:Double){
        if(DEBUG && tile.id == 0)println("elevation: low $lowElevationFactor | med $mediumElevationFactor | high $highElevationFactor")
        val elevation:Double = (1.0* noise(16,1.0 * tile.x,1.0*tile.y,0.5,0.007,0f,1f,elevationNoise) +
                0.5* noise(16,2.0 * tile.x,2.0*tile.y,0.5,0.007,0f,1f,elevationNoise) +
                0.25* noise(16,4.0 * tile.x,4.0*tile.y,0.5,0.007,0f,1f,elevationNoise))/(lowElevationFactor+mediumElevationFactor+highElevationFactor)

        val pow = Math.pow(elevation,
                floor(valleyFactor*100.0) / 100.0 )
        if(DEBUG && pow.isNaN())
            println("elevation is nan. $elevation | $valleyFactor")
        tile.set(pow.toFloat(),0f, waterLevel)
    }

    /**
     * Maps a noise value in -1..1 onto 0..1; for example, 0 becomes 0.5.
     */
    private fun simpleNoise(x:Double,y:Double,openSimplexNoise: OpenSimplexNoise):Float{
        return ((openSimplexNoise.eval(x,y) / 2.0) + 0.5).toFloat()
    }

    /**
     * Sums iterations octaves, halving or scaling the amplitude by persistence and doubling the
     * frequency each time. Dividing by maxAmp brings the sum back to about -1..1. The last step
     * maps -1 to low and 1 to high: with low 0 and high 2, a sum of 0.5 gives 0.5 * 1 + 1 = 1.5.
     */
    private fun noise(iterations:Int, x:Double, y:Double, persistence:Double, scale:Double, low:Float, high:Float,openSimplexNoise: OpenSimplexNoise):Float{
        var maxAmp = 0.0;
        var amp = 1.0
        var freq = scale
        var noise = 0.0
        (0 until iterations).forEach { noise += openSimplexNoise.eval(x * freq, y * freq) * amp;
            maxAmp += amp;amp *= persistence;freq *= 2.0 };
        noise /= maxAmp;noise = noise * (high - low) / 2.0 + (high + low) / 2.0

        return noise.toFloat()
    }

    /**
     * dst is the distance to the centre as a fraction of size, so the factor 1 - dst^2 is 1 at the
     * centre and about 0.5 at a corner. For size 100, tile (0,50) has dst 0.5, and an elevation of
     * 0.2 becomes (0.2 + 0.05) * 0.75 = 0.1875.
     */
    fun smoothMapFromCenter(){
        for(tile in tiles){
            val dst = Vector2.dst(tile.x.toFloat(),tile.y.toFloat(),size/2f,size/2f) / size
            tile.set(((tile.elevation + 0.05) * (1 - Math.pow(dst.toDouble(),2.0))).toFloat(),tile.moisture, waterLevel)
        }
    }

    /**
     * Picks up to ten peaks from the highest tile downward. It stops at the first tile whose biome
     * value is below BIOME_MOUNTAIN, so this relies on mountain biome values ranking at or above
     * that constant.
     */
    fun smoothMapByMountains(){
        val mountainTiles = ArrayList<Tile>()
        mountains@ for(tile in tiles.sortedBy { it.elevation }.reversed()){
            if(tile.biome < Tile.BIOME_MOUNTAIN)break
            if(mountainTiles.size != 0){
                for(tile2 in mountainTiles){
                    // size/4 is integer division, so for size 100 a new peak must be at least 25
                    // tiles from every chosen one.
                    if(Vector2.dst(tile.x.toFloat(),tile.y.toFloat(),tile2.x.toFloat(),tile2.y.toFloat()) < size/4){
                        // too close to an already chosen mountain
                        continue@mountains
                    }
                }
                mountainTiles.add(tile)
            }else {
                mountainTiles.add(tile)
            }
            if(mountainTiles.size == 10)break
        }
        println("mountains: ${mountainTiles.size}")
        if(mountainTiles.size == 0)return
        // Only non-mountain tiles are lowered, using the same falloff as smoothMapFromCenter but
        // measured from the nearest chosen peak.
        for(tile in tiles){
            if(tile.biome < Tile.BIOME_MOUNTAIN){
                var closestMountain = mountainTiles[0]
                for(mountain in mountainTiles){
                    if(Vector2.dst(tile.x.toFloat(),tile.y.toFloat(),mountain.x.toFloat(),mountain.y.toFloat()) <
                            Vector2.dst(tile.x.toFloat(),tile.y.toFloat(),closestMountain.x.toFloat(),closestMountain.y.toFloat())){
                        closestMountain = mountain
                    }
                }
                val dst = Vector2.dst(tile.x.toFloat(),tile.y.toFloat(),closestMountain.x.toFloat(),closestMountain.y.toFloat()) / size
                tile.set(((tile.elevation + 0.05) * (1 - Math.pow(dst.toDouble(),2.0))).toFloat(),tile.moisture, waterLevel)
            }
        }
    }

    /**
     * Border tiles below waterLevel become ocean first. Then every position goes to
     * checkFlipToOcean in four scan directions, and the whole set of scans runs twice.
     */
    internal fun resetWater(){
        //reset water
        for (y in 0 until size) {
            for (x in 0 until size) {
                if (x == 0 || y == 0 || x == size - 1 || y == size - 1) {
                    val tile = utils.getTile(x, y)
                    if (tile != null)
                        if (tile.elevation < waterLevel)
                            tile.biome = Tile.BIOME_OCEAN
                }
            }
        }
        for (i in 0..1) {
            for (y in 0 until size) {
                for (x in 0 until size) {
                    utils.checkFlipToOcean(utils.getTile(x, y))
                }
            }
            for (y in 0 until size) {
                // These ranges include index size, one past the last column or row, and
                // utils.getTile decides what that position returns.
                for (x in size downTo 0) {
                    utils.checkFlipToOcean(utils.getTile(x, y))
                }
            }
            for (y in size downTo 0) {
                for (x in 0 until size) {
                    utils.checkFlipToOcean(utils.getTile(x, y))
                }
            }
            for (y in size downTo 0) {
                for (x in size downTo 0) {
                    utils.checkFlipToOcean(utils.getTile(x, y))
                }
            }
        }
    }

    private fun buildRivers(){
        var highestPoint = tiles.get(0)
        for(tile in tiles){
            if(tile.elevation > highestPoint.elevation)
                highestPoint = tile
        }
        highestPoint.isWater()
    }

    /**
     * Also stores averageElevation, which fillInWith reads. low starts at 1 and high at 0, so
     * values outside 0..1 still update them. With no tiles, total is 0 and the average is NaN.
     */
    private fun report(){
        var high = 0f;var low = 1f;
        var avg = 0f;var total = 0;
        for(y in 0 until size){
            for(x in 0 until size){
                val tile = utils.getTile(x,y)
                if(tile != null){
                    if(low > tile.elevation)low = tile.elevation
                    if(high < tile.elevation)high = tile.elevation
                    avg += tile.elevation;total++
                }
            }
        }
        averageElevation = avg / total
        if(DEBUG)println("Elevation: low $low | high $high | avg $averageElevation")
    }

    fun getTile(x:Int,y:Int):Tile?{
        return utils.getTile(x,y)
    }

    companion object {
        internal val LAYER_SIMPLE = 0
        internal val LAYER_RIDGE = 1
        internal val LAYER_FLAT = 2
        internal val CONDITION_BELOW_AVERAGE = 0
        internal val CONDITION_ABOVE_AVERAGE = 1
    }

    /**
     * Does nothing unless both maps have the same size. For each tile of this map on the chosen
     * side of averageElevation, it copies the elevation of the matching tile in map into this
     * map's tile. Inside apply, the bare elevation is the other map's tile, while moisture is kept
     * from this map's own tile.
     */
    internal fun fillInWith(map: Map, condition:Int){
        if(size != map.size)return
        if(condition == CONDITION_BELOW_AVERAGE){
            tiles.forEach {
                if(it.elevation <= averageElevation){
                    map.getTile(it.x,it.y)!!.apply {
                        it.set(elevation,it.moisture,this@Map.waterLevel)
                    }
                }
            }
        }else if(condition == CONDITION_ABOVE_AVERAGE){
            tiles.forEach {
                if(it.elevation > averageElevation){
                    map.getTile(it.x,it.y)!!.apply {
                        it.set(elevation,it.moisture,this@Map.waterLevel)
                    }
                }
            }
        }
    }
}
