/*
 * Checks the state ReversiGame reports right after reset. Finished boards give a white win, a
 * black win or a draw, and reverseWinCondition swaps the two wins but leaves a draw. A clock below
 * zero decides the game before the disc count does.
 */
package com.jalvavio.reversi.game

import com.jalvavio.reversi.game.ReversiGame.Companion.GAME_STATE_BLACKTURN as BLACK_TURN
import com.jalvavio.reversi.game.ReversiGame.Companion.GAME_STATE_BLACK_VICTORY as BLACK_WINS
import com.jalvavio.reversi.game.ReversiGame.Companion.GAME_STATE_DRAW as DRAW
import com.jalvavio.reversi.game.ReversiGame.Companion.GAME_STATE_WHITE_VICTORY as WHITE_WINS
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class ReversiGameTest {
    /**
     * JUnit builds a new test instance for each test method, so settings such as
     * reverseWinCondition carry over only inside one test.
     */
    private val game = ReversiGame()

    /**
     * Appends "b" for black to move and returns the state computed by reset, without any move
     * being played.
     */
    private fun stateOf(board: String): Int { game.reset(false, board + "b"); return game.state }

    @Test
    fun `finished game state - win each way, draw, reverse win condition`() {
        val whiteWin = cells(white = listOf(0, 1), black = listOf(63))
        val blackWin = cells(white = listOf(63), black = listOf(0, 1))
        // With one disc each and no legal move for either side, equal counts give a draw under
        // both rule sets.
        val draw = cells(white = listOf(0), black = listOf(63))
        assertEquals(WHITE_WINS, stateOf(whiteWin))
        assertEquals(BLACK_WINS, stateOf(blackWin))
        assertEquals(DRAW, stateOf(draw))
        // The flag stays set on the shared game, so every later stateOf call in this test uses
        // reversed rules.
        game.reverseWinCondition = true
        assertEquals(BLACK_WINS, stateOf(whiteWin))
        assertEquals(WHITE_WINS, stateOf(blackWin))
        assertEquals(DRAW, stateOf(draw))
    }

    @Test
    fun `clock run out loses before the board is considered`() {
        // White's clock is -1, so black wins even though the opening position is still in play.
        game.reset(false, OPENING + "b", -1, 10)
        assertEquals(BLACK_WINS, game.state)
        game.reset(false, OPENING + "b", 10, -1)
        assertEquals(WHITE_WINS, game.state)
        // White has 5 seconds left and black -1, and white also leads 2 to 0 on the board.
        game.reset(false, cells(white = listOf(0, 1)) + "b", 5, -1) // white ahead on board too
        assertEquals(WHITE_WINS, game.state)
        // Black leads 2 to 0 on the board, yet black's -1 clock still gives the game to white.
        game.reset(false, cells(black = listOf(0, 1)) + "b", 5, -1) // clock beats board
        assertEquals(WHITE_WINS, game.state)
        // Both clocks at 0 still count as time left, so the game stays on black's turn.
        game.reset(false, OPENING + "b", 0, 0) // zero is not yet out
        assertEquals(BLACK_TURN, game.state)
    }
}
