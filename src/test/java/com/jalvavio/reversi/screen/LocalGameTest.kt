/*
 * Starts a local two-player game from the main menu with reversed rules ticked. Both players move
 * on one board, and the test checks the score tiles. It then sets a position where black has no
 * move, waits for the pass to white, and plays white's last move. Under reversed rules black, left
 * with fewer discs, is named the winner.
 */
package com.jalvavio.reversi.screen

import com.jalvavio.pyramidengine.render.renderer.Renderer
import com.jalvavio.pyramidengine.render.view.TextView
import com.jalvavio.pyramidengine.render.view.View
import com.jalvavio.reversi.GameHarness.field
import com.jalvavio.reversi.GameHarness.freshMenu
import com.jalvavio.reversi.GameHarness.layout
import com.jalvavio.reversi.GameHarness.onRender
import com.jalvavio.reversi.GameHarness.screen
import com.jalvavio.reversi.GameHarness.tap
import com.jalvavio.reversi.GameHarness.tapTile
import com.jalvavio.reversi.GameHarness.texts
import com.jalvavio.reversi.GameHarness.waitFor
import com.jalvavio.reversi.game.ReversiGame
import com.jalvavio.reversi.game.cells
import com.jalvavio.reversi.screen.layout.dialog.GameEndedLayout
import com.jalvavio.reversi.screen.layout.game.GameLayout
import com.jalvavio.reversi.screen.layout.game.GameUILayout
import com.jalvavio.reversi.screen.layout.menu.Pre2PGameLayout
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class LocalGameTest {
    @AfterEach
    fun backToMenu() = freshMenu()

    @Test
    fun `turns alternate, a side without a move passes, reversed rules give the game to the fewer discs`() {
        freshMenu()
        tap(field<View>(layout(Renderer.LAYER_UI)!!, "localMultiButton"))
        val pre = layout(Renderer.LAYER_UI) as Pre2PGameLayout
        // The box is tapped only when reversed is still false, because each tap toggles it and the
        // setting may already be on.
        if (!field<Boolean>(pre, "reversed")) tap(field<View>(pre, "checkBg"))
        tap(field<View>(pre, "play"))
        assertTrue(layout(Renderer.LAYER_WORLD) is GameLayout)
        val game = field<ReversiGame>(screen, "gameLocalMP")
        assertTrue(onRender { game.reverseWinCondition })

        // Black's opening on 20 makes 4 black and 1 white. White's reply on any legal square then
        // flips one disc back, giving the 3 to 3 checked below.
        tapTile(20) // black
        assertTrue(onRender { game.whiteTurn })
        tapTile(onRender { game.legalMoves.first() }) // white, on the same board
        onRender {
            assertFalse(game.whiteTurn)
            assertEquals(listOf(3, 3), listOf(game.getWhites(), game.getBlacks()))
        }
        val ui = layout(Renderer.LAYER_UI) as GameUILayout
        val shown = field<List<View>>(ui, "views")
        // The score tiles must be among the layout's shown views, not just exist as fields.
        assertTrue(listOf("score1", "score2").all { field<View>(ui, it) in shown }) // the score tiles
        assertEquals(listOf("3", "3"), listOf("score1Text", "score2Text").map { field<TextView>(ui, it).content })

        // Black (to move) has no move; white can take 2 and end the game with 3 discs to 0.
        onRender { game.reset(false, cells(white = listOf(0), black = listOf(1)) + "b") }
        // The pass is not checked at once: the test polls until white is to move.
        waitFor("black's pass") { game.whiteTurn }
        tapTile(2)
        val ended = layout(Renderer.LAYER_UI_MID) as GameEndedLayout
        val black = ui.blackName
        // White finishes with 3 discs against black's 0, so under reversed rules the winner line
        // names black's player.
        assertTrue(onRender { texts(ended) }.contains("$black wins!"))
    }
}
