/*
 * Checks that main.resume() rebuilds what the save describes. From the menu it must restore the
 * menu layouts and no world layout. For a game, resume opens the pause dialog with BACK, wipes the
 * board in memory and calls resume. Resume must then close the dialog, show a GameLayout with the
 * same ReversiGame instance and, as checked by the caller, the board string captured before the
 * pause. appState is expected to read 1 for single player and 2 for local two-player.
 */
package com.jalvavio.reversi.screen

import com.badlogic.gdx.Input
import com.jalvavio.pyramidengine.render.renderer.Renderer
import com.jalvavio.reversi.GameHarness.field
import com.jalvavio.reversi.GameHarness.freshMenu
import com.jalvavio.reversi.GameHarness.key
import com.jalvavio.reversi.GameHarness.layout
import com.jalvavio.reversi.GameHarness.main
import com.jalvavio.reversi.GameHarness.onRender
import com.jalvavio.reversi.GameHarness.screen
import com.jalvavio.reversi.GameHarness.tapTile
import com.jalvavio.reversi.GameHarness.waitFor
import com.jalvavio.reversi.game.ReversiGame
import com.jalvavio.reversi.screen.layout.game.GameLayout
import com.jalvavio.reversi.screen.layout.menu.MainMenuLayout
import com.jalvavio.reversi.screen.layout.menu.MenuSuperLayout
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class ResumeTest {
    @AfterEach
    fun backToMenu() = freshMenu()

    /** Opens the pause dialog, scrambles the board in memory and resumes: what shows must come from the save. */
    private fun resume(game: ReversiGame): String {
        // Captured before the reset below, so a match afterwards can only come from the saved
        // state.
        val saved = onRender { game.getBoardStateAsString() }
        key(Input.Keys.BACK)
        // BACK during a game must put the pause dialog on the super UI layer, which resume is then
        // expected to remove.
        assertNotNull(layout(Renderer.LAYER_UI_SUPER))
        // reset(true) replaces the in-memory board with a fresh one.
        onRender { game.reset(true); main.resume() }
        assertNull(layout(Renderer.LAYER_UI_SUPER))
        assertTrue(layout(Renderer.LAYER_WORLD) is GameLayout)
        // Resume must reuse the screen's existing game object, not build a new one.
        assertSame(game, field<ReversiGame>(screen, "currentGame"))
        return saved
    }

    @Test
    fun `resume rebuilds the menu, a single player game or a two-player game from the saved state`() {
        freshMenu()
        onRender { main.resume() }
        assertTrue(layout(Renderer.LAYER_UI) is MainMenuLayout)
        assertTrue(layout(Renderer.LAYER_WORLD_SUPER) is MenuSuperLayout)
        assertNull(layout(Renderer.LAYER_WORLD))

        val sp = field<ReversiGame>(screen, "gameSP")
        onRender { screen.startSinglePlayer(false, 0, false) }
        tapTile(20)
        // The player's move hands the turn to the CPU; waiting until it is no longer white's turn
        // means the saved board includes the CPU's answer.
        waitFor("the CPU's answer") { !sp.whiteTurn }
        val spBoard = resume(sp)
        onRender {
            assertEquals(spBoard, sp.getBoardStateAsString())
            assertFalse(sp.playerIsWhite)
            assertEquals(1, screen.save.settings.appState())
        }

        val local = field<ReversiGame>(screen, "gameLocalMP")
        onRender { screen.startLocalMP() }
        // No CPU in a local game, so the board is saved right after this single move.
        tapTile(20)
        val localBoard = resume(local)
        onRender {
            assertEquals(localBoard, local.getBoardStateAsString())
            assertEquals(2, screen.save.settings.appState())
        }
    }
}
