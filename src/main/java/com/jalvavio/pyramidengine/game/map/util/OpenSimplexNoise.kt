package com.jalvavio.pyramidengine.game.map.util

/**
 * 2D OpenSimplex noise, after the public-domain algorithm by Kurt Spencer.
 *
 * The seed shuffles a 256-entry permutation table, so the same seed always gives the same field
 * and different seeds give different ones. eval returns values in -1..1 (in practice roughly
 * -0.87..0.87).
 */
class OpenSimplexNoise(seed: Long) {

    constructor(seed: Int) : this(seed.toLong())

    private val perm = ShortArray(256)

    init {
        // Fisher-Yates shuffle of 0..255, driven by a 64-bit linear congruential generator.
        val source = ShortArray(256) { it.toShort() }
        var s = seed
        s = s * LCG_MULTIPLIER + LCG_INCREMENT
        s = s * LCG_MULTIPLIER + LCG_INCREMENT
        s = s * LCG_MULTIPLIER + LCG_INCREMENT
        for (i in 255 downTo 0) {
            s = s * LCG_MULTIPLIER + LCG_INCREMENT
            var r = ((s + 31) % (i + 1)).toInt()
            if (r < 0) r += i + 1
            perm[i] = source[r]
            source[r] = source[i]
        }
    }

    /**
     * Returns the noise value at (x, y), in -1..1.
     */
    fun eval(x: Double, y: Double): Double {
        // Place the input coordinates onto the stretched grid.
        val stretchOffset = (x + y) * STRETCH_CONSTANT_2D
        val xs = x + stretchOffset
        val ys = y + stretchOffset

        // Floor to get the grid coordinates of the rhombus (stretched square) super-cell origin.
        var xsb = fastFloor(xs)
        var ysb = fastFloor(ys)

        // Skew back out to get the actual coordinates of the rhombus origin.
        val squishOffset = (xsb + ysb) * SQUISH_CONSTANT_2D
        val xb = xsb + squishOffset
        val yb = ysb + squishOffset

        // Position relative to the origin, in grid and in real space.
        val xins = xs - xsb
        val yins = ys - ysb
        val inSum = xins + yins
        var dx0 = x - xb
        var dy0 = y - yb

        val dxExt: Double
        val dyExt: Double
        val xsvExt: Int
        val ysvExt: Int

        var value = 0.0

        // Contribution (1,0)
        val dx1 = dx0 - 1 - SQUISH_CONSTANT_2D
        val dy1 = dy0 - 0 - SQUISH_CONSTANT_2D
        value += contribution(xsb + 1, ysb + 0, dx1, dy1)

        // Contribution (0,1)
        val dx2 = dx0 - 0 - SQUISH_CONSTANT_2D
        val dy2 = dy0 - 1 - SQUISH_CONSTANT_2D
        value += contribution(xsb + 0, ysb + 1, dx2, dy2)

        if (inSum <= 1) {
            // Inside the triangle (2-simplex) at (0,0).
            val zins = 1 - inSum
            if (zins > xins || zins > yins) {
                // (0,0) is one of the closest two triangular vertices.
                if (xins > yins) {
                    xsvExt = xsb + 1
                    ysvExt = ysb - 1
                    dxExt = dx0 - 1
                    dyExt = dy0 + 1
                } else {
                    xsvExt = xsb - 1
                    ysvExt = ysb + 1
                    dxExt = dx0 + 1
                    dyExt = dy0 - 1
                }
            } else {
                // (1,0) and (0,1) are the closest two vertices.
                xsvExt = xsb + 1
                ysvExt = ysb + 1
                dxExt = dx0 - 1 - 2 * SQUISH_CONSTANT_2D
                dyExt = dy0 - 1 - 2 * SQUISH_CONSTANT_2D
            }
        } else {
            // Inside the triangle (2-simplex) at (1,1).
            val zins = 2 - inSum
            if (zins < xins || zins < yins) {
                // (1,1) is one of the closest two triangular vertices.
                if (xins > yins) {
                    xsvExt = xsb + 2
                    ysvExt = ysb + 0
                    dxExt = dx0 - 2 - 2 * SQUISH_CONSTANT_2D
                    dyExt = dy0 + 0 - 2 * SQUISH_CONSTANT_2D
                } else {
                    xsvExt = xsb + 0
                    ysvExt = ysb + 2
                    dxExt = dx0 + 0 - 2 * SQUISH_CONSTANT_2D
                    dyExt = dy0 - 2 - 2 * SQUISH_CONSTANT_2D
                }
            } else {
                // (1,0) and (0,1) are the closest two vertices.
                dxExt = dx0
                dyExt = dy0
                xsvExt = xsb
                ysvExt = ysb
            }
            xsb += 1
            ysb += 1
            dx0 = dx0 - 1 - 2 * SQUISH_CONSTANT_2D
            dy0 = dy0 - 1 - 2 * SQUISH_CONSTANT_2D
        }

        // Contribution (0,0) or (1,1)
        value += contribution(xsb, ysb, dx0, dy0)

        // Extra vertex
        value += contribution(xsvExt, ysvExt, dxExt, dyExt)

        return value / NORM_CONSTANT_2D
    }

    /**
     * The vertex's falloff (2 - d^2)^4, times its gradient dotted with the offset. Zero outside
     * the vertex's radius.
     */
    private fun contribution(xsv: Int, ysv: Int, dx: Double, dy: Double): Double {
        var attn = 2 - dx * dx - dy * dy
        if (attn <= 0) return 0.0
        attn *= attn
        return attn * attn * extrapolate(xsv, ysv, dx, dy)
    }

    private fun extrapolate(xsb: Int, ysb: Int, dx: Double, dy: Double): Double {
        val index = perm[(perm[xsb and 0xFF] + ysb) and 0xFF].toInt() and 0x0E
        return GRADIENTS_2D[index] * dx + GRADIENTS_2D[index + 1] * dy
    }

    companion object {
        private const val STRETCH_CONSTANT_2D = -0.211324865405187    // (1 / sqrt(2 + 1) - 1) / 2
        private const val SQUISH_CONSTANT_2D = 0.366025403784439     // (sqrt(2 + 1) - 1) / 2
        private const val NORM_CONSTANT_2D = 47.0

        private const val LCG_MULTIPLIER = 6364136223846793005L
        private const val LCG_INCREMENT = 1442695040888963407L

        // Gradients for 2D. They approximate the directions to the vertices of an octagon from
        // the center.
        private val GRADIENTS_2D = intArrayOf(
                5, 2, 2, 5,
                -5, 2, -2, 5,
                5, -2, 2, -5,
                -5, -2, -2, -5)

        // Faster than floor(x).toInt() for the values noise sees.
        private fun fastFloor(x: Double): Int {
            val xi = x.toInt()
            return if (x < xi) xi - 1 else xi
        }
    }
}
