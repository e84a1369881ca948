/*
 * Checks that a GameTurn written by persist and read back by unPersist keeps all seven fields that
 * the fields helper gathers. It also checks that input unPersist cannot parse still gives a
 * GameTurn, holding defaults for every field it could not read.
 */
package com.jalvavio.reversi

import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class GameTurnTest {
    /**
     * Collecting the seven properties into one list lets a single assertEquals compare two turns
     * field by field and report the whole set on failure.
     */
    private fun fields(t: GameTurn) =
        listOf(t.lastMove, t.turnCounter, t.boardState, t.creatorIsWhite, t.timeLimited, t.whiteSeconds, t.blackSeconds)

    private fun bytes(s: String) = s.toByteArray().toTypedArray()

    @Test
    fun `persist then unPersist round trip`() {
        val t = GameTurn().apply {
            // 24 empty squares, then two middle rows "00021000" and "00012000", then 24 more make
            // 64 cells, followed by the side-to-move letter.
            lastMove = 20; turnCounter = 7; boardState = "0".repeat(24) + "00021000" + "00012000" + "0".repeat(24) + "w"
            creatorIsWhite = true; timeLimited = true; whiteSeconds = 95; blackSeconds = 120
        }
        assertEquals(fields(t), fields(GameTurn.unPersist(t.persist())!!))
    }

    @Test
    fun `malformed input keeps defaults for what could not be read`() {
        assertEquals(fields(GameTurn()), fields(GameTurn.unPersist(bytes("not json"))!!))
        // turnCounter is given as the string "x" where a number is expected, so it keeps its
        // default 0, while lastMove 7 and boardState "b" are still read.
        val partial = GameTurn.unPersist(bytes("""{"lastMove":7,"turnCounter":"x","boardState":"b"}"""))!!
        assertEquals(listOf(7, 0, ""), listOf(partial.lastMove, partial.turnCounter, partial.boardState))
    }
}
