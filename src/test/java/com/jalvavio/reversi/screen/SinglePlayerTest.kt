/*
 * Follows a single-player game from the pre-game screen. It picks white, the hard level at the
 * slider's right end and the reversed win condition, then checks that each choice reaches the
 * ReversiGame. The CPU (black) must open only after at least 60 frames. After the opening the
 * board and the save must agree, a tap on an illegal square must change nothing and a legal move
 * must be saved. After going back to the menu and wiping the board in memory, the single-player
 * button must continue from the save.
 */
package com.jalvavio.reversi.screen

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.jalvavio.pyramidengine.render.renderer.Renderer
import com.jalvavio.pyramidengine.render.view.View
import com.jalvavio.reversi.GameHarness.field
import com.jalvavio.reversi.GameHarness.freshMenu
import com.jalvavio.reversi.GameHarness.key
import com.jalvavio.reversi.GameHarness.layout
import com.jalvavio.reversi.GameHarness.onRender
import com.jalvavio.reversi.GameHarness.screen
import com.jalvavio.reversi.GameHarness.tap
import com.jalvavio.reversi.GameHarness.tapTile
import com.jalvavio.reversi.GameHarness.waitFor
import com.jalvavio.reversi.game.PlayerAi
import com.jalvavio.reversi.game.ReversiGame
import com.jalvavio.reversi.screen.layout.game.GameLayout
import com.jalvavio.reversi.screen.layout.menu.MainMenuLayout
import com.jalvavio.reversi.screen.layout.menu.PreGameLayout
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class SinglePlayerTest {
    @AfterEach
    fun backToMenu() = freshMenu()

    @Test
    fun `pre-game choices reach the game, touches move, the CPU answers late, continue restores the save`() {
        freshMenu()
        tap(field<View>(layout(Renderer.LAYER_UI)!!, "spButton"))
        val pre = layout(Renderer.LAYER_UI) as PreGameLayout
        tap(field<View>(pre, "white"))
        val slider = field<View>(pre, "sliderBg")
        // Half a unit inside the slider's x1 edge, which the test takes as its far right end,
        // selecting HARD.
        tap(slider.x1 - 0.5f, slider.centerY) // far right: hard
        // The checkbox toggles, so it is tapped only when reversed is still off.
        if (!field<Boolean>(pre, "reversed")) tap(field<View>(pre, "checkBg"))
        assertTrue(field<Boolean>(pre, "reversed"))
        // Frame id before Play, to measure the CPU's delay in frames.
        val started = onRender { Gdx.graphics.frameId }
        tap(field<View>(pre, "play"))

        val game = field<ReversiGame>(screen, "gameSP")
        assertTrue(layout(Renderer.LAYER_WORLD) is GameLayout)
        onRender {
            assertTrue(game.playerIsWhite)
            assertTrue(game.reverseWinCondition)
            assertEquals(PlayerAi.Level.HARD, game.ai.blackAI)
            assertFalse(game.whiteTurn)
        }
        // The CPU (black) opens, not before its delay of at least 60 updates.
        waitFor("the CPU's opening") { game.whiteTurn }
        assertTrue(onRender { Gdx.graphics.frameId } - started >= 60)
        val tiles = field<Array<View>>(layout(Renderer.LAYER_WORLD)!!, "tiles")
        // Waits until every occupied cell's tile is fully drawn, so the checks below see a settled
        // board.
        waitFor("every disc drawn", 3) { game.boardStateAsIntArray.withIndex().all { (i, v) -> v == 0 || tiles[i].alpha == 1f } }
        val settings = screen.save.settings
        onRender {
            // Two discs each at the start; black's opening places one and flips one, giving 1
            // white and 4 black.
            assertEquals(listOf(1, 4), listOf(game.getWhites(), game.getBlacks()))
            assertTrue(settings.savedGame(true))
            assertEquals(game.getBoardStateAsString(), settings.savedBoard(true))
        }

        val before = onRender { game.getBoardStateAsString() }
        // The corner tile has no legal move for white at this point, so the board must not change.
        tapTile(0) // no legal move there
        assertEquals(before, onRender { game.getBoardStateAsString() })
        tapTile(onRender { game.legalMoves.first() })
        val afterMove = onRender { game.getBoardStateAsString() }
        onRender {
            assertFalse(game.whiteTurn)
            // White's one disc, plus the placed disc, plus one flipped, makes 3; the save must
            // already hold the new board.
            assertEquals(3, game.getWhites())
            assertEquals(afterMove, settings.savedBoard(true))
        }

        // The first BACK opens the pause dialog and the second leaves the game for the main menu.
        key(Input.Keys.BACK)
        key(Input.Keys.BACK)
        assertTrue(layout(Renderer.LAYER_UI) is MainMenuLayout)
        // Wipes the board in memory, so what shows after continuing must come from the save.
        onRender { game.reset(false) } // whatever is in memory, continue reads the save
        tap(field<View>(layout(Renderer.LAYER_UI)!!, "spButton"))
        assertTrue(layout(Renderer.LAYER_WORLD) is GameLayout)
        onRender {
            assertEquals(afterMove, game.getBoardStateAsString())
            assertTrue(game.playerIsWhite)
            assertTrue(game.reverseWinCondition)
        }
    }
}
