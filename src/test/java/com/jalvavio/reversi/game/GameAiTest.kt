package com.jalvavio.reversi.game

import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class GameAiTest {
    /** The moves the decent level picks over 20 tries, white to move. */
    private fun picks(board: String): Set<Int> {
        val game = ReversiGame().apply { reset(false, board + "w") }
        val ai = GameAi(GameAi.LevelOld.L4_DECENT, game)
        return (1..20).map { ai.getMove() }.toSet()
    }

    @Test
    fun `the decent level takes a corner, else an edge bridge, else a centre square`() {
        // Legal: corner 0 and centre 36; black 16 keeps the corner's column from counting as clear.
        assertTrue(setOf(0).containsAll(picks(cells(white = listOf(2, 20), black = listOf(1, 16, 28)))))
        // Legal: bridges 2 and 3 and centre 36; black 5 stays on the top row.
        assertTrue(setOf(2, 3).containsAll(picks(cells(white = listOf(19, 20), black = listOf(5, 11, 28)))))
        // Legal: 9 and centre squares 29 and 36.
        assertTrue(setOf(29, 36).containsAll(picks(cells(white = listOf(20, 27), black = listOf(18, 28)))))
    }
}
