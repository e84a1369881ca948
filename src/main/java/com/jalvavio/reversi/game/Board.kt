/*
 * Holds an 8x8 Reversi board as tile codes 0 empty, 1 white and 2 black, addressed as tiles[a][b]
 * or as the flat index a*8+b, and keeps running counts of empty, white and black tiles. Every
 * write goes through set, which adjusts the counts, so the counters match the tiles. legalMoves
 * finds empty squares next to an opposing tile whose ray reaches one of the mover's own tiles.
 * move checks a requested index against that list, and makeMove then flips the captured rays.
 * getState or toString export the board, and reset(state) reloads it from a 64-character digit
 * string.
 */
package com.jalvavio.reversi.game

import com.badlogic.gdx.Gdx
import com.jalvavio.reversi.Main

class Board {
    companion object {
        const val WHITE = 1
        const val BLACK = 2
        const val EMPTY = 0
    }

    /**
     * A flat index i always means row i / 8 and column i % 8, so tiles[i / 8][i % 8] is square i.
     */
    private var tiles = Array(8) { IntArray(8) }
    /**
     * Starts at 64 while every tile is zero; resetBoard's four opening tiles take it down to 60.
     */
    var empties = 64
        private set
    /**
     * whites and blacks start at 0 and change only inside set.
     */
    var whites = 0
        private set
    var blacks = 0
        private set

    init {
        resetBoard()
    }

    /**
     * On a fresh board the clearing loop does nothing, because set skips unchanged values; on a
     * used board it returns every tile to EMPTY through set so the counters follow. The opening
     * tiles end up white at indexes 28 and 35 and black at 27 and 36.
     */
    private fun resetBoard() {
        for (x in 0..7)
            for (y in 0..7)
                set(x, y, EMPTY)
        set(3, 4, WHITE)
        set(4, 4, BLACK)
        set(3, 3, BLACK)
        set(4, 3, WHITE)
    }

    fun reset() = resetBoard()

    /**
     * Reads characters in the same order toString writes them. A character whose numeric value is
     * not 0, 1 or 2 is dropped by set and leaves the previous tile in place. A string shorter than
     * 64 characters makes the indexing throw.
     */
    fun reset(state: String) {
        for (x in 0..7)
            for (y in 0..7)
                set(x, y, Character.getNumericValue(state[x*8+y]))
    }

    /**
     * A position where only one side is blocked does not count as finished.
     */
    fun finished(): Boolean {
        return empties == 0 || (legalMoves(true).isEmpty() && legalMoves(false).isEmpty())
    }

    /**
     * Returns false and changes nothing when move is not in legalMoves(white). makeMove gets the
     * inverted flag because its flag names the opponent whose tiles are flipped, so the placed and
     * flipped tiles take the mover's colour.
     */
    fun move(move: Int, white: Boolean): Boolean {
        for (legalMove in legalMoves(white)) {
            if (legalMove == move) {
                makeMove(move, !white)
                return true
            }
        }
        if(Main.DEBUG)
            Gdx.app.log("Ultra Reversi Online", "move() trying to make an illegal move!")
        return false
    }

    /**
     * state[i] is the tile at flat index i, the same order reset(state) expects.
     */
    fun getState(): Array<Int> {
        val state = Array(8 * 8) { 0 }
        for (x in 0..7)
            for (y in 0..7)
                state[x * 8 + y] = tiles[x][y]
        return state
    }

    /**
     * Counts only corner (0,0), when it holds the given colour, plus the run of that colour from
     * tiles[1][0] onward, stopping at the first other tile.
     */
    fun getStableAmount(white: Boolean): Int {
        val colornum = if (white) WHITE else BLACK
        val inc = 1
        var total = 0

        // isCorner(0, 0) is always true, so only the colour of tiles[0][0] decides. Example: with
        // tiles[0][0], tiles[1][0] and tiles[2][0] white and tiles[3][0] black, white scores 3 and
        // black scores 0.
        if (isCorner(0, 0) && tiles[0][0] == colornum) {
            total++
            var x = inc
            while (x <= 7) {
                if (tiles[x][0] == colornum)
                    total++
                else
                    break
                x += inc
            }
        }

        return total
    }

    /**
     * y selects the first array index and x the second. Unchanged values return before any counter
     * moves, and values outside 0..2 are dropped, so each accepted write moves one count down and
     * one up and the three counters keep summing to 64.
     */
    private fun set(y: Int, x: Int, v: Int) {
        if(v == tiles[y][x])
            return
        if (v < 0 || v > 2) return

        when (tiles[y][x]) {
            EMPTY -> empties--
            WHITE -> whites--
            BLACK -> blacks--
        }
        tiles[y][x] = v
        when (tiles[y][x]) {
            EMPTY -> empties++
            WHITE -> whites++
            BLACK -> blacks++
        }
    }

    private fun set(index: Int, v: Int) {
        set(index / 8, index % 8, v)
    }

    /**
     * Scans squares in ascending flat-index order, so the result is sorted. Both helpers get the
     * opposite flag because their colour argument names the tile that must sit next to the empty
     * square, which is the opponent's. adjacentToColor rejects squares with no opposing neighbour
     * before the longer ray scans run. Returns an empty array when nothing qualifies.
     */
    fun legalMoves(white: Boolean): Array<Int> {
        val legalMoves = mutableListOf<Int>()
        for (x in 0..7)
            for (y in 0..7)
                if (tiles[x][y] == EMPTY) {
                    val move = x * 8 + y
                    if (adjacentToColor(move, !white))
                        if (checkIfMoveFlipsSquares(move, !white))
                            legalMoves.add(move)
                }

        return legalMoves.toTypedArray()
    }

    private fun adjacentToColor(index: Int, white: Boolean): Boolean {
        val colornum = if (white) WHITE else BLACK
        if (deltaContains(index, 1, 0, colornum))
            return true
        if (deltaContains(index, -1, 0, colornum))
            return true
        if (deltaContains(index, 0, 1, colornum))
            return true
        if (deltaContains(index, 0, -1, colornum))
            return true
        if (deltaContains(index, -1, -1, colornum))
            return true
        if (deltaContains(index, 1, 1, colornum))
            return true
        if (deltaContains(index, 1, -1, colornum))
            return true
        if (deltaContains(index, -1, 1, colornum))
            return true
        return false
    }

    /**
     * Returns false for an out-of-range colour, index or target square. This lets ray loops step
     * past the board edge without throwing, and once past it they never match again in that
     * direction. Column and row are bounds-checked separately, so nothing wraps: index 15 is row
     * 1, column 7, and delta (1, 0) gives column 8 and returns false instead of reading index 16.
     */
    private fun deltaContains(index: Int, deltaX: Int, deltaY: Int, color: Int): Boolean {
        if (color < 0 || color > 2)
            return false
        if (index < 0 || index > 63)
            return false
        val x = index % 8
        val y = index / 8
        if (x+deltaX < 0 || x+deltaX > 7)
            return false
        if (y+deltaY < 0 || y+deltaY > 7)
            return false
        return tiles[y + deltaY][x + deltaX] == color
    }

    /**
     * Here white names the opponent: color must sit next to index, and colornum is the mover's
     * anchor colour. For each direction whose first neighbour is the opponent, the loop walks
     * outward collecting flat indexes. If it meets an anchor, the whole run, index and anchor
     * included, is kept; if it meets an empty square, the run is dropped. Off-board steps match
     * neither case, so the loop just runs out its seven steps.
     */
    private fun makeMove(index: Int, white: Boolean) {
        val squares = mutableListOf<Int>()
        val color = if (white) WHITE else BLACK
        val colornum = if (white) BLACK else WHITE

        var p = -1
        if (deltaContains(index, -1, 0, color)) {
            val currentRow = mutableListOf<Int>()
            // index is added again for every capturing direction, so squares can hold duplicates;
            // set skips a repeat once the tile already has the new colour.
            currentRow.add(getWithDelta(index, 0, 0))
            p = -1
            while (p >= -7) {
                currentRow.add(getWithDelta(index, p, 0))
                // The anchor is in currentRow too; rewriting it changes nothing, because it
                // already has the mover's colour.
                if (deltaContains(index, p, 0, colornum)) {

                    for (s in currentRow)
                        squares.add(s)
                    break
                } else if (deltaContains(index, p, 0, EMPTY))
                    break
                p--
            }
        }
        if (deltaContains(index, 1, 0, color)) {
            val currentRow = mutableListOf<Int>()
            currentRow.add(getWithDelta(index, 0, 0))
            p = 1
            while (p <= 7) {
                currentRow.add(getWithDelta(index, p, 0))
                if (deltaContains(index, p, 0, colornum)) {

                    for (sa in currentRow)
                        squares.add(sa)
                    break
                } else if (deltaContains(index, p, 0, EMPTY))
                    break
                p++
            }
        }
        if (deltaContains(index, 0, -1, color)) {
            val currentRow = mutableListOf<Int>()
            currentRow.add(getWithDelta(index, 0, 0))
            p = -1
            while (p >= -7) {
                currentRow.add(getWithDelta(index, 0, p))
                if (deltaContains(index, 0, p, colornum)) {

                    for (sa in currentRow)
                        squares.add(sa)
                    break
                } else if (deltaContains(index, 0, p, EMPTY))
                    break
                p--
            }
        }
        if (deltaContains(index, 0, 1, color)) {
            val currentRow = mutableListOf<Int>()
            currentRow.add(getWithDelta(index, 0, 0))
            p = 1
            while (p <= 7) {
                currentRow.add(getWithDelta(index, 0, p))
                if (deltaContains(index, 0, p, colornum)) {

                    for (sa in currentRow)
                        squares.add(sa)
                    break
                } else if (deltaContains(index, 0, p, EMPTY))
                    break
                p++
            }
        }
        // Diagonal rays step both deltas together, so (-1, -1) lowers both column and row by one
        // per step.
        if (deltaContains(index, -1, -1, color)) {
            val currentRow = mutableListOf<Int>()
            currentRow.add(getWithDelta(index, 0, 0))
            var k = -1
            p = -1
            while (p >= -7) {
                currentRow.add(getWithDelta(index, p, k))
                if (deltaContains(index, p, k, colornum)) {
                    for (sa in currentRow)
                        squares.add(sa)
                    break
                } else if (deltaContains(index, p, k, EMPTY))
                    break
                p--
                k--
            }
        }
        if (deltaContains(index, 1, 1, color)) {
            val row = mutableListOf<Int>()
            row.add(getWithDelta(index, 0, 0))
            var o = 1
            p = 1
            while (p <= 7) {
                row.add(getWithDelta(index, p, o))
                if (deltaContains(index, p, o, colornum)) {
                    for (r in row)
                        squares.add(r)
                    break
                } else if (deltaContains(index, p, o, EMPTY))
                    break
                p++
                o++
            }
        }
        if (deltaContains(index, 1, -1, color)) {
            val row = mutableListOf<Int>()
            row.add(getWithDelta(index, 0, 0))
            p = 1
            var u = -1
            // This loop is bounded by u instead of p, but the two move in lockstep, so it also
            // runs at most seven steps.
            while (u >= -7) {
                row.add(getWithDelta(index, p, u))
                if (deltaContains(index, p, u, colornum)) {
                    for (r in row)
                        squares.add(r)
                    break
                } else if (deltaContains(index, p, u, EMPTY))
                    break
                p++
                u--
            }
        }
        if (deltaContains(index, -1, 1, color)) {
            val row = mutableListOf<Int>()
            row.add(getWithDelta(index, 0, 0))
            p = -1
            var i = 1
            while (p >= -7) {
                row.add(getWithDelta(index, p, i))
                if (deltaContains(index, p, i, colornum)) {
                    for (r in row)
                        squares.add(r)
                    break
                } else if (deltaContains(index, p, i, EMPTY))
                    break
                p--
                i++
            }
        }
        // Nothing is written when no direction captured anything; move only calls this for indexes
        // in legalMoves.
        if(squares.isEmpty()) {
            Gdx.app.applicationLogger.log("makeMove()", "trying to make an illegal move!")
            return
        }
        // Captured squares take the colour opposite the flag passed in, which is the mover's
        // colour.
        for (s in squares) {
            if (white)
                set(s, Board.BLACK)
            else
                set(s, Board.WHITE)
        }
    }

    /**
     * Uses the same ray walk and colour convention as makeMove, but returns true at the first
     * direction that reaches an anchor instead of collecting squares. Example with white to move:
     * if the square left of index is black, the next one left is black and the third is white, the
     * (-1, 0) ray returns true.
     */
    private fun checkIfMoveFlipsSquares(index: Int, white: Boolean): Boolean {
        val color = if (white) WHITE else BLACK
        val colornum = if (white) BLACK else WHITE
        var p = -1
        var i: Int
        if (deltaContains(index, -1, 0, color)) {
            p = -1
            while (p >= -7) {
                // find a square with the same color that isn't the one adjacent to the one in question
                if (deltaContains(index, p, 0, colornum))
                    return true
                else if (deltaContains(index, p, 0, EMPTY))
                    break
                p--
            }
        }
        if (deltaContains(index, 1, 0, color)) {
            p = 1
            while (p <= 7) {
                // find a square with the same color that isn't the one adjacent to the one in question
                if (deltaContains(index, p, 0, colornum))
                    return true
                else if (deltaContains(index, p, 0, EMPTY))
                    break
                p++
            }
        }
        if (deltaContains(index, 0, -1, color)) {
            p = -1
            while (p >= -7) {
                // find a square with the same color that isn't the one adjacent to the one in question
                if (deltaContains(index, 0, p, colornum))
                    return true
                else if (deltaContains(index, 0, p, EMPTY))
                    break
                p--
            }
        }
        if (deltaContains(index, 0, 1, color)) {
            p = 1
            while (p <= 7) {
                // find a square with the same color that isn't the one adjacent to the one in question
                if (deltaContains(index, 0, p, colornum))
                    return true
                else if (deltaContains(index, 0, p, EMPTY))
                    break
                p++
            }
        }
        if (deltaContains(index, -1, -1, color)) {
            var k = -1
            p = -1
            while (p >= -7) {
                // find a square with the same color that isn't the one adjacent to the one in question
                if (deltaContains(index, p, k, colornum))
                    return true
                else if (deltaContains(index, p, k, EMPTY))
                    break
                p--
                k--
            }
        }
        if (deltaContains(index, 1, 1, color)) {
            // find a square with the same color that isn't the one adjacent to the one in question
            var l = 1
            p = 1
            while (p < 8) {
                if (deltaContains(index, p, l, colornum))
                    return true
                else if (deltaContains(index, p, l, EMPTY))
                    break
                p++
                l++
            }

        }
        if (deltaContains(index, 1, -1, color)) {
            p = 1
            i = -1
            while (i >= -7) {
                // find a square with the same color that isn't the one adjacent to the one in question
                if (deltaContains(index, p, i, colornum))
                    return true
                else if (deltaContains(index, p, i, EMPTY))
                    break
                p++
                i--
            }
        }
        if (deltaContains(index, -1, 1, color)) {
            p = -1
            i = 1
            while (p > -8) {
                if (deltaContains(index, p, i, colornum))
                    return true
                else if (deltaContains(index, p, i, EMPTY)) {
                    // Returning false here ends the whole check, with the same result as break,
                    // because this is the last direction.
                    return false
                }
                p--
                i++
            }
        }
        return false
    }


    fun piecesOf(white: Boolean): Int {
        return if(white) whites else blacks
    }

    /**
     * Logs only the three counters, and only when Main.DEBUG is set.
     */
    private fun printState() {
        var b = ""
        var w = ""
        for (move in legalMoves(true))
            w += "$move "

        for (move in legalMoves(false))
            b += "$move "

        if(Main.DEBUG)
            Gdx.app.log("Ultra Reversi Online", "E:$empties W:$whites B:$blacks")
    }

    /**
     * Does no bounds check and can return an index outside 0..63 or on another row. makeMove keeps
     * such entries only when a later anchor is found, and a ray that has left the board never
     * finds one.
     */
    private fun getWithDelta(index: Int, deltaX: Int, deltaY: Int): Int {
        val x = index % 8
        val y = index / 8
        return (x + deltaX) + (y + deltaY) * 8
    }

    /**
     * Writes the 64 tile digits in flat-index order, the format reset(state) reads back.
     */
    override fun toString(): String {
        var res = ""
        for (x in 0..7)
            for (y in 0..7)
                res += tiles[x][y]
        return res
    }

    private fun isCorner(x: Int, y: Int): Boolean {
        return (x == 0 && y == 0) || (x == 7 && y == 0) || (x == 7 && y == 7) || (x == 0 && y == 7)
    }
}
