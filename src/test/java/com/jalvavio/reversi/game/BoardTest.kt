package com.jalvavio.reversi.game

import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

/** 64-digit board string: index -> 1 (white) / 2 (black), the rest empty. */
internal fun cells(white: List<Int> = listOf(), black: List<Int> = listOf()): String {
    val c = CharArray(64) { '0' }
    white.forEach { c[it] = '1' }
    black.forEach { c[it] = '2' }
    return String(c)
}

internal val OPENING = cells(white = listOf(28, 35), black = listOf(27, 36))

internal fun discs(b: Board, v: Int) = b.getState().indices.filter { b.getState()[it] == v }

class BoardTest {

    @Test
    fun `opening position and both sides' legal moves`() {
        val b = Board()
        assertEquals(OPENING, b.toString())
        assertEquals(listOf(2, 2, 60), listOf(b.whites, b.blacks, b.empties))
        assertEquals(listOf(20, 29, 34, 43), b.legalMoves(false).toList())
        assertEquals(listOf(19, 26, 37, 44), b.legalMoves(true).toList())
    }

    @Test
    fun `move flips every closed line in all eight directions`() {
        // White plays 27. Closed: up 19, down 35 43, left 26, the diagonals 18, 20 and 34 41.
        // Not closed: right 28 (empty 29 before white 30), down-right 36 45 54 63 (edge).
        val b = Board()
        b.reset(cells(white = listOf(11, 51, 25, 30, 9, 13, 48),
            black = listOf(19, 35, 43, 26, 28, 18, 20, 34, 41, 36, 45, 54, 63)))
        assertTrue(b.move(27, true))
        assertEquals(listOf(28, 36, 45, 54, 63), discs(b, Board.BLACK))
        assertEquals(listOf(16, 5, 43), listOf(b.whites, b.blacks, b.empties))
    }

    @Test
    fun `move next to an edge flips row, column and diagonal without wrapping`() {
        // White plays 4 (top edge). Left 3,2 closed by 1; down 12 closed by 20; down-left 11
        // closed by 18. Right 5,6,7 and down-right 13,22,31 run into the edge: no flip, even
        // though wrapping would reach white at 8 and 40.
        val b = Board()
        b.reset(cells(white = listOf(1, 20, 18, 8, 40), black = listOf(2, 3, 5, 6, 7, 11, 12, 13, 22, 31)))
        assertTrue(4 in b.legalMoves(true))
        assertTrue(b.move(4, true))
        assertEquals(listOf(1, 2, 3, 4, 8, 11, 12, 18, 20, 40), discs(b, Board.WHITE))
        assertEquals(listOf(5, 6, 7, 13, 22, 31), discs(b, Board.BLACK))
        assertEquals(listOf(10, 6, 48), listOf(b.whites, b.blacks, b.empties))
    }

    @Test
    fun `illegal move is refused and leaves the board unchanged`() {
        val b = Board()
        // 19 flips for white only, 27 is occupied, 0 touches nothing.
        for (m in listOf(19, 27, 0)) assertFalse(b.move(m, false), "move $m")
        assertEquals(OPENING, b.toString())
        assertEquals(listOf(2, 2, 60), listOf(b.whites, b.blacks, b.empties))
    }

    @Test
    fun finished() {
        val b = Board()
        assertFalse(b.finished())
        b.reset(cells(white = listOf(0), black = listOf(1))) // white can still play 2
        assertFalse(b.finished())
        b.reset(cells(white = listOf(0), black = listOf(63))) // no move for either side
        assertTrue(b.finished())
        b.reset(cells(white = (0..31).toList(), black = (32..63).toList())) // full board
        assertTrue(b.finished())
    }

    @Test
    fun `the stable count takes corner 0 and the run beside it only for the colour on the corner`() {
        val b = Board()
        assertEquals(0 to 0, b.getStableAmount(true) to b.getStableAmount(false))
        b.reset(cells(white = listOf(0, 8, 16), black = listOf(24, 1)))
        assertEquals(3 to 0, b.getStableAmount(true) to b.getStableAmount(false))
    }

    @Test
    fun `toString and reset round trip`() {
        val s = cells(white = listOf(0, 9, 63), black = listOf(7, 56))
        val b = Board()
        b.reset(s)
        assertEquals(s, b.toString())
        assertEquals(listOf(3, 2, 59), listOf(b.whites, b.blacks, b.empties))
        b.reset()
        assertEquals(OPENING, b.toString())
        assertEquals(listOf(2, 2, 60), listOf(b.whites, b.blacks, b.empties))
    }
}
