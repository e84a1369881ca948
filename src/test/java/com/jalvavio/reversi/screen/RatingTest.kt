/*
 * Checks the rating prompt in local two-player games. playToLimit replays a one-move finishing
 * position until the stored count of games since the last ask reaches the stored limit, then taps
 * the end screen and expects a RatingDialogLayout on the super UI layer where the finish dialog
 * would otherwise come. Both answers must close the dialog, reset the count to zero and raise the
 * limit. "Rate" must also write the log line that LocalGameService.rate produces.
 */
package com.jalvavio.reversi.screen

import com.badlogic.gdx.Preferences
import com.jalvavio.pyramidengine.render.renderer.Renderer
import com.jalvavio.pyramidengine.render.view.View
import com.jalvavio.reversi.GameHarness.field
import com.jalvavio.reversi.GameHarness.freshMenu
import com.jalvavio.reversi.GameHarness.layout
import com.jalvavio.reversi.GameHarness.logged
import com.jalvavio.reversi.GameHarness.onRender
import com.jalvavio.reversi.GameHarness.screen
import com.jalvavio.reversi.GameHarness.tap
import com.jalvavio.reversi.GameHarness.tapTile
import com.jalvavio.reversi.game.ReversiGame
import com.jalvavio.reversi.game.cells
import com.jalvavio.reversi.net.LocalGameService
import com.jalvavio.reversi.screen.layout.dialog.GameEndedLayout
import com.jalvavio.reversi.screen.layout.dialog.GameFinishDialogLayout
import com.jalvavio.reversi.screen.layout.dialog.RatingDialogLayout
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class RatingTest {
    @AfterEach
    fun backToMenu() = freshMenu()

    /**
     * A getter, so every read fetches the settings object's Preferences again through the harness
     * instead of keeping one from construction.
     */
    private val prefs get() = field<Preferences>(screen.save.settings, "settings")
    private fun count() = onRender { prefs.getInteger("gamesSinceAskedForRating") }
    private fun limit() = onRender { prefs.getInteger("ratingAskLimit") }

    /** Finishes two-player games (white takes 2, the last black disc), at least one, up to the ask limit, then taps the end screen. */
    private fun playToLimit(): RatingDialogLayout {
        val game = field<ReversiGame>(screen, "gameLocalMP")
        // Plays limit minus count games, but at least one, so the end screen always comes from a
        // fresh finish; with limit 5 and count 3 that is two games, with count 5 or more still
        // one.
        repeat(maxOf(1, limit() - count())) {
            onRender {
                screen.rematch()
                // Each round starts from a fresh rematch on a two-disc board, so one tap on tile 2
                // ends the game as the doc comment describes.
                game.reset(false, cells(white = listOf(0), black = listOf(1)) + "w")
            }
            tapTile(2)
            // Every round must end the game, or the count would not rise.
            assertTrue(layout(Renderer.LAYER_UI_MID) is GameEndedLayout)
        }
        // The same end-screen point that, below the limit, opens the GameFinishDialogLayout; the
        // cast below fails if the rating dialog did not take its place.
        tap(96f, 100f)
        return layout(Renderer.LAYER_UI_SUPER) as RatingDialogLayout
    }

    @Test
    fun `at the ask limit the rating dialog replaces the finish dialog, either answer resets and raises, rate calls the service`() {
        freshMenu()
        onRender { screen.startLocalMP() }
        val firstLimit = limit()
        tap(field<View>(playToLimit(), "noThanksButton")) // no thanks
        assertNull(layout(Renderer.LAYER_UI_SUPER))
        assertEquals(0, count())
        assertTrue(limit() > firstLimit)
        // With the count just reset to zero, this time the end screen must give the ordinary
        // finish dialog.
        tap(96f, 100f)
        assertTrue(layout(Renderer.LAYER_UI_SUPER) is GameFinishDialogLayout)

        val secondLimit = limit()
        // The raised limit means more games are needed to reach it again.
        val dialog = playToLimit()
        val log = logged { tap(field<View>(dialog, "rateButton")) } // rate now
        // rate() logs through Gdx.app.log with TAG, so the captured line reads "TAG: message"; the
        // whole log is the failure message.
        assertTrue("${LocalGameService.TAG}: the rating page would open here" in log, log.toString())
        assertNull(layout(Renderer.LAYER_UI_SUPER))
        assertEquals(0, count())
        assertTrue(limit() > secondLimit)
    }
}
