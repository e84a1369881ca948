/*
 * Goes through the single-player pause dialog. The test restarts while the CPU's opening move is
 * computed but not yet played, and the new game must not replay that stale move. It then checks
 * that the close button resumes play and that a second BACK leaves for the main menu with a saved
 * game kept. freshMenu runs after the test.
 */
package com.jalvavio.reversi.screen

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
import com.jalvavio.reversi.game.ReversiGame
import com.jalvavio.reversi.screen.layout.dialog.PauseGameLayout
import com.jalvavio.reversi.screen.layout.game.GameLayout
import com.jalvavio.reversi.screen.layout.menu.MainMenuLayout
import com.jalvavio.reversi.screen.layout.menu.PreGameLayout
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class PauseTest {
    @AfterEach
    fun backToMenu() = freshMenu()

    /**
     * BACK opens the pause dialog on the super UI layer; the cast fails the test if anything else
     * is there.
     */
    private fun pause(): PauseGameLayout {
        key(Input.Keys.BACK)
        return layout(Renderer.LAYER_UI_SUPER) as PauseGameLayout
    }

    @Test
    fun `BACK pauses, close resumes, BACK again leaves, and restart while the CPU thinks starts a clean game`() {
        freshMenu()
        val game = field<ReversiGame>(screen, "gameSP")
        // The first argument true makes the player white, so the CPU moves first as black.
        onRender { screen.startSinglePlayer(true, 0, false) }
        // The CPU (black) has found its opening move and waits out its delay: restart now.
        waitFor("the CPU's move") { field<Boolean>(screen, "calcedAiMove") }
        val cpuOpening = field<Int>(screen, "aiMove")
        tap(field<View>(pause(), "rematchButton"))
        val pre = layout(Renderer.LAYER_UI) as PreGameLayout
        assertNull(layout(Renderer.LAYER_UI_SUPER))
        // Restarting drops the saved single-player game.
        assertFalse(onRender { screen.save.settings.savedGame(true) })
        // In the new game the player takes black and so makes the opening move.
        tap(field<View>(pre, "black"))
        tap(field<View>(pre, "play"))
        // The player opens on the square the old game's CPU had chosen; the CPU must answer this
        // position, not replay its old choice.
        tapTile(cpuOpening)
        // Black's opening flips one of white's two discs, leaving 1 white.
        assertEquals(1, onRender { game.getWhites() })
        waitFor("the CPU's answer") { !game.whiteTurn }
        // More than one white disc shows the CPU answered the new position.
        assertTrue(onRender { game.getWhites() } > 1)

        pause()
        tap(field<View>(layout(Renderer.LAYER_UI_SUPER)!!, "closeButton"))
        // Closing is polled because the dialog may leave the layer after a delay.
        waitFor("the dialog to close") { screen.layouts[Renderer.LAYER_UI_SUPER] == null }
        assertTrue(layout(Renderer.LAYER_WORLD) is GameLayout)
        tapTile(onRender { game.legalMoves.first() })
        // The player's move after closing hands the turn to white, which shows input works again.
        assertTrue(onRender { game.whiteTurn })

        pause()
        // A second BACK while the pause dialog is open leaves the game for the menu.
        key(Input.Keys.BACK)
        assertTrue(layout(Renderer.LAYER_UI) is MainMenuLayout)
        assertNull(layout(Renderer.LAYER_WORLD))
        assertNull(layout(Renderer.LAYER_UI_SUPER))
        // Leaving this way, unlike the restart, keeps a saved single-player game.
        assertTrue(onRender { screen.save.settings.savedGame(true) })
    }
}
