/*
 * Plays one finishing move in two games, single player and local two-player, through MainScreen,
 * and reads the end screen and the finish dialog. It checks the statistics that SaveManager writes
 * to disk. Counts are compared as differences from the save read at the start, because the file
 * keeps earlier totals. The return button leads to the main menu and the rematch button to a fresh
 * opening. freshMenu runs after the test so later tests start from the menu.
 */
package com.jalvavio.reversi.screen

import com.esotericsoftware.kryo.Kryo
import com.esotericsoftware.kryo.io.Input
import com.jalvavio.pyramidengine.render.renderer.Renderer
import com.jalvavio.pyramidengine.render.view.View
import com.jalvavio.reversi.GameHarness.field
import com.jalvavio.reversi.GameHarness.freshMenu
import com.jalvavio.reversi.GameHarness.layout
import com.jalvavio.reversi.GameHarness.onRender
import com.jalvavio.reversi.GameHarness.screen
import com.jalvavio.reversi.GameHarness.tap
import com.jalvavio.reversi.GameHarness.tapTile
import com.jalvavio.reversi.GameHarness.texts
import com.jalvavio.reversi.game.OPENING
import com.jalvavio.reversi.game.ReversiGame
import com.jalvavio.reversi.game.cells
import com.jalvavio.reversi.screen.layout.dialog.GameEndedLayout
import com.jalvavio.reversi.screen.layout.dialog.GameFinishDialogLayout
import com.jalvavio.reversi.screen.layout.game.GameLayout
import com.jalvavio.reversi.screen.layout.menu.MainMenuLayout
import com.jalvavio.reversi.util.Save
import com.jalvavio.reversi.util.SaveManager
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import java.io.File

class GameEndTest {
    @AfterEach
    fun backToMenu() = freshMenu()

    /**
     * Reads the save straight from SAVE_LOCATION with a new Kryo instance, so the counts checked
     * are those actually written to disk, not those held in memory.
     */
    private fun saveFile() = Input(File(SaveManager.SAVE_LOCATION).inputStream()).use { Kryo().readObject(it, Save::class.java) }
    /**
     * Orders the stats as played, won, drawn, to match the lists added with zip below.
     */
    private fun counts(s: Save.ModeStats) = listOf(s.gamesPlayed, s.gamesWon, s.gamesDrawn)

    /** Plays the one move (black, on 2) that ends the game, and opens the finish dialog. */
    private fun finish(): Pair<List<String>, GameFinishDialogLayout> {
        tapTile(2)
        val shown = texts(layout(Renderer.LAYER_UI_MID) as GameEndedLayout)
        // Any pending rating request is marked as answered first, so whether a rating can be asked
        // does not affect what the following tap opens.
        onRender { if (screen.save.settings.canAskForRating()) screen.save.settings.onAskedRating(false) }
        tap(96f, 100f)
        return shown to layout(Renderer.LAYER_UI_SUPER) as GameFinishDialogLayout
    }

    @Test
    fun `the end screen names the winner or a draw, the dialog leaves or rematches, the stats count per mode`() {
        freshMenu()
        val before = saveFile()
        // Single player as black: 2 takes the last white disc, a win.
        onRender {
            screen.startSinglePlayer(false, 0, false)
            // White has one disc at 1 and black one at 0. Black's move on 2 closes the line and
            // flips 1, which leaves white with no discs.
            field<ReversiGame>(screen, "gameSP").reset(false, cells(white = listOf(1), black = listOf(0)) + "b")
        }
        val (won, dialog) = finish()
        assertTrue(won.contains("You win!"), won.toString())
        assertTrue(texts(dialog).contains("You won the game!"))
        tap(field<View>(dialog, "returnButton"))
        assertTrue(layout(Renderer.LAYER_UI) is MainMenuLayout)
        assertNull(layout(Renderer.LAYER_UI_MID))
        val sp = saveFile()
        // Adds 1 played, 1 won and 0 drawn to the single-player counts read before the game.
        assertEquals(counts(before.statsSP).zip(listOf(1, 1, 0)) { a, b -> a + b }, counts(sp.statsSP))
        val bar = layout(Renderer.LAYER_WORLD_SUPER)!!
        val statLines = listOf("Games won: ${sp.gamesWon}", "Games played: ${sp.gamesPlayed}",
            "Win rate vs CPU: ${sp.statsSP.winRate().toInt()}%", "Online win rate: ${sp.statsMP.winRate().toInt()}%")
        // The test accepts any one of the four stat lines, each built from the save just read from
        // disk.
        assertTrue(texts(bar).any { it in statLines }, texts(bar).toString())

        // Two players: 2 flips 1, leaving 3 discs each and no move for either side.
        val game = field<ReversiGame>(screen, "gameLocalMP")
        onRender {
            screen.startLocalMP()
            // Reverse rules are switched off here so the expected draw does not depend on a
            // setting left by another test.
            game.reverseWinCondition = false
            // Black on 2 flips 1, which gives black 0, 1 and 2 against white's 61, 62 and 63. That
            // is 3 discs each with no move for either side.
            game.reset(false, cells(white = listOf(1, 61, 62, 63), black = listOf(0)) + "b")
        }
        val (drawn, dialog2) = finish()
        assertTrue(drawn.contains("It's a draw!"), drawn.toString())
        assertTrue(texts(dialog2).contains("It's a draw!"))
        tap(field<View>(dialog2, "rematchButton"))
        assertNull(layout(Renderer.LAYER_UI_MID))
        assertNull(layout(Renderer.LAYER_UI_SUPER))
        assertTrue(layout(Renderer.LAYER_WORLD) is GameLayout)
        // The rematch is expected to put the opening position back on the same game object, with
        // black to move.
        assertEquals(OPENING + "b", onRender { game.getBoardStateAsString() })
        val local = saveFile()
        // Adds 1 played, 0 won and 1 drawn to the local counts, while the single-player counts
        // stay as they were after the first game.
        assertEquals(counts(before.statsLocalMP).zip(listOf(1, 0, 1)) { a, b -> a + b }, counts(local.statsLocalMP))
        assertEquals(counts(sp.statsSP), counts(local.statsSP))
    }
}
