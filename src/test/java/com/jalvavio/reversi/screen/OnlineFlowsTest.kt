/*
 * Drives online play through MainScreen and net, the game service set up by GameHarness. Private
 * fields are reached by reflection: of follows a chain of field names from an owner, and view does
 * so on the render thread. signIn and startMatch bring the screen to the menu or to a board with
 * this player to move. setPosition then writes a board into the current match and makes the game
 * reload it. Each test polls with waitFor for the screen or game change it expects, and stopMatch
 * ends the match afterwards.
 */
package com.jalvavio.reversi.screen

import com.badlogic.gdx.Input
import com.jalvavio.pyramidengine.render.layout.Layout
import com.jalvavio.pyramidengine.render.renderer.Renderer
import com.jalvavio.pyramidengine.render.view.TextView
import com.jalvavio.pyramidengine.render.view.View
import com.jalvavio.reversi.GameHarness.field
import com.jalvavio.reversi.GameHarness.frames
import com.jalvavio.reversi.GameHarness.key
import com.jalvavio.reversi.GameHarness.main
import com.jalvavio.reversi.GameHarness.net
import com.jalvavio.reversi.GameHarness.onRender
import com.jalvavio.reversi.GameHarness.screen
import com.jalvavio.reversi.GameHarness.tap
import com.jalvavio.reversi.GameHarness.tapTile
import com.jalvavio.reversi.GameHarness.texts
import com.jalvavio.reversi.GameHarness.waitFor
import com.jalvavio.reversi.GameTurn
import com.jalvavio.reversi.game.OPENING
import com.jalvavio.reversi.game.ReversiGame
import com.jalvavio.reversi.net.LocalGameService
import com.jalvavio.reversi.screen.layout.dialog.GameEndedLayout
import com.jalvavio.reversi.screen.layout.dialog.GameInviteLayout
import com.jalvavio.reversi.screen.layout.game.GameLayout
import com.jalvavio.reversi.screen.layout.game.WaitingLayout
import com.jalvavio.reversi.screen.layout.menu.MainMenuLayout
import com.jalvavio.reversi.screen.layout.menu.MultiplayerMenuLayout
import com.jalvavio.reversi.screen.layout.menu.PreMultiGameLayout
import com.jalvavio.reversi.screen.layout.menu.SettingsMenuLayout
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Online flows through MainScreen against the service stand-in; every step waits for its callback. */
class OnlineFlowsTest {
    /** Each test leaves its match, so that none is held for the next. */
    @AfterEach
    fun stopMatch() = onRender { net.stopGame() }

    /**
     * Each name is read as a field of the value found so far, so ("menuSuperLayout",
     * "loginString") reads screen.menuSuperLayout.loginString.
     */
    private fun <T> of(owner: Any, vararg path: String): T = path.fold(owner) { o, n -> field<Any>(o, n) } as T
    private fun view(vararg path: String): View = onRender { of<View>(screen, *path) }
    /**
     * Returns the layout on a layer only if it is shown, so a layout that exists but is hidden
     * counts as null.
     */
    private fun shown(layer: Int): Layout? = screen.layouts[layer]?.takeIf { it.isShow } // render thread only
    private val game get() = of<ReversiGame>(screen, "gameMP")
    private val board get() = of<GameLayout>(screen, "gameLayout")
    /**
     * Reads the login line's current text from the menu bar; it is compared against the localised
     * sign-in and sign-out strings.
     */
    private fun loginLine() = of<TextView>(screen, "menuSuperLayout", "loginString").content
    /**
     * Clears the middle UI layer before showing the menu, so no end screen or dialog is left over
     * it.
     */
    private fun toMenu() = onRender { screen.nullLayout(Renderer.LAYER_UI_MID); screen.onShowMenu() }
    /**
     * Writes net's private invited field by reflection; signIn sets it to the opposite of invite,
     * so only signIn(invite = true) lets an invitation arrive.
     */
    private fun setInvited(v: Boolean) = net.javaClass.getDeclaredField("invited").apply { isAccessible = true }.set(net, v)
    private fun str(id: String) = main.string.getString(id)
    private fun board() = onRender { game.getBoardStateAsString() }

    /** The board after a move on the given board, and every board that one move of the side to move gives. */
    private fun play(board: String, move: Int) = ReversiGame().apply { reset(false, board); takeTurn(move) }.getBoardStateAsString()
    /**
     * One board per legal move of the side to move; tests check that the live board is one of
     * these.
     */
    private fun answers(board: String) = ReversiGame().apply { reset(false, board) }.legalMoves.map { play(board, it) }

    /** Signs in on the stand-in; its one invitation per sign-in comes only when asked for. */
    private fun signIn(invite: Boolean = false) {
        onRender {
            setInvited(!invite)
            net.logIn()
        }
        // Sign-in finishes asynchronously, so the test polls isOnline before going to the menu.
        waitFor("sign-in") { net.isOnline() }
        toMenu()
    }

    /** A new match from the menu to the board, the local player with the given colour. */
    private fun startMatch(white: Boolean, timed: Boolean = false) {
        signIn()
        onRender { net.showInvitePlayers() }
        waitFor("pre-game screen") { shown(Renderer.LAYER_UI) is PreMultiGameLayout }
        // Picks the colour and time limit directly, skipping the taps on the pre-game screen.
        onRender { screen.startMultiGame(white, timed) }
        // The board must be shown and also waiting on this player, so a following tapTile is not
        // ignored.
        waitFor("board") { shown(Renderer.LAYER_WORLD) is GameLayout && game.isThisPlayerTurn }
    }

    /** Stores a position in the stand-in's current match as its held turn data and hands it to the game. */
    private fun setPosition(state: String) = onRender {
        // Takes the service's current match and the turn it holds, then overwrites that turn's
        // board state.
        val m = field<Any>(net, "current")
        val t = field<GameTurn>(m, "turn").apply { boardState = state }
        // Calls the first declared method named store by reflection, then asks for a match update
        // so the game loads the stored turn.
        net.javaClass.declaredMethods.first { it.name == "store" }.apply { isAccessible = true }.invoke(net, m, t)
        net.checkForMPMatchUpdate()
    }

    /**
     * Gives an empty list when no end screen is shown, so assertion messages still have something
     * to print.
     */
    private fun endText() = onRender { (shown(Renderer.LAYER_UI_MID) as? GameEndedLayout)?.let(::texts) ?: emptyList() }

    @Test
    fun `the main menu's Multiplayer button signs in while offline and then opens the multiplayer menu`() {
        // invited is set to true so that the sign-in started by the Multiplayer button brings no
        // invitation dialog.
        onRender { net.logOut(); setInvited(true) }
        toMenu()
        waitFor("signed out") { loginLine() == str("stat_logout") }
        tap(view("mainMenuLayout", "multiButton"))
        // The first tap only signs in: the test waits for the login line to show the sign-in
        // string followed by the player's name.
        waitFor("signed-in line") { loginLine() == "${str("stat_login")} ${net.name()}" }
        assertTrue(onRender { shown(Renderer.LAYER_UI) is MainMenuLayout })
        tap(view("mainMenuLayout", "multiButton"))
        assertTrue(onRender { shown(Renderer.LAYER_UI) is MultiplayerMenuLayout })
    }

    @Test
    fun `a new match goes through the colour and time-limit choice to the board, and a sent move is answered by the opponent`() {
        signIn()
        tap(view("mainMenuLayout", "multiButton"))
        tap(view("multiplayerMenuLayout", "inviteButtonView"))
        waitFor("pre-game screen") { shown(Renderer.LAYER_UI) is PreMultiGameLayout }
        // Black is picked and checkBg toggles the time limit, which is checked below through
        // timeLimited and a visible time1.
        tap(view("preMultiGameLayout", "black"))
        tap(view("preMultiGameLayout", "checkBg"))
        tap(view("preMultiGameLayout", "play"))
        waitFor("board") { shown(Renderer.LAYER_WORLD) is GameLayout }
        val names = onRender { of<String>(screen, "gameUILayout", "blackName") to of<String>(screen, "gameUILayout", "whiteName") }
        // The local player plays black, so the black name is the service's name for this player.
        assertEquals(net.name() to LocalGameService.OPPONENT, names)
        assertTrue(onRender { net.timeLimited() && of<View>(screen, "gameUILayout", "time1").visible })
        val move = onRender { assertTrue(game.isThisPlayerTurn && !game.playerIsWhite); game.legalMoves.first() }
        tapTile(move)
        // onTurnSuccess puts the sent move on the live board; the opponent's turn follows a second later.
        waitFor("the move confirmed") { game.boardStateAsIntArray[move] == 2 && game.getWhites() + game.getBlacks() == 5 }
        // The opponent's answer adds one more disc, so the total becomes 6.
        waitFor("the opponent's answer") { game.getWhites() + game.getBlacks() == 6 }
        onRender {
            assertTrue(game.getBoardStateAsString() in answers(play(OPENING + "b", move)), game.getBoardStateAsString())
            // After the answer it must be this player's turn again with input open.
            assertTrue(game.isThisPlayerTurn && !board.blockInput)
        }
    }

    @Test
    fun `the local player's last move ends the match with the end screen, and a rematch reaches the colour choice`() {
        startMatch(white = false)
        val won = onRender { main.save.save.statsMP.gamesWon }
        // Black to move; its only move, the last square, flips the one white piece and fills the board.
        setPosition("2".repeat(62) + "10b")
        waitFor("the near-final board") { game.getEmpties() == 1 }
        tapTile(63)
        waitFor("end screen") { shown(Renderer.LAYER_UI_MID) is GameEndedLayout }
        assertTrue(str("vic_2") in endText(), endText().toString())
        onRender {
            assertEquals(64, game.getBlacks())
            // A won match adds exactly one to the online gamesWon count read before the move.
            assertEquals(won + 1, main.save.save.statsMP.gamesWon)
            if (main.save.settings.canAskForRating()) main.save.settings.onAskedRating(false)
        }
        tap(96f, 100f)
        tap(view("gameFinishDialogLayout", "rematchButton"))
        // The rematch must reach the colour choice with the end screen removed from the middle
        // layer.
        waitFor("a new match's colour choice") { shown(Renderer.LAYER_UI) is PreMultiGameLayout && shown(Renderer.LAYER_UI_MID) == null }
    }

    @Test
    fun `with no move the local player passes, and the opponent's last move ends the match lost`() {
        startMatch(white = false)
        // Black to move has none; white's one move (square 2) then ends the game with all pieces white.
        setPosition("12" + "0".repeat(62) + "b")
        waitFor("end screen") { shown(Renderer.LAYER_UI_MID) is GameEndedLayout }
        // The loss line starts with the opponent's name, followed by the vic_1 text.
        assertTrue("${LocalGameService.OPPONENT} ${str("vic_1")}" in endText(), endText().toString())
        assertEquals(3, onRender { game.getWhites() })
    }

    @Test
    fun `a move the service refuses leaves the live board as it was and input open`() {
        startMatch(white = false)
        val before = board()
        // Signing out makes the service refuse the move that is sent next.
        onRender { net.logOut() }
        tapTile(onRender { game.legalMoves.first() })
        waitFor("input open again") { !board.blockInput }
        // The board string taken before the refused move must come back unchanged, with this
        // player still to move.
        onRender { assertEquals(before, game.getBoardStateAsString()); assertTrue(game.isThisPlayerTurn) }
    }

    @Test
    fun `an accepted invitation opens its match on the board`() {
        signIn(invite = true)
        // The invitation dialog appears on the super UI layer, and its text starts with the
        // opponent's name.
        waitFor("invitation") { shown(Renderer.LAYER_UI_SUPER) is GameInviteLayout }
        assertTrue(onRender { texts(shown(Renderer.LAYER_UI_SUPER)!!) }.any { it.startsWith(LocalGameService.OPPONENT) })
        // The menu bar's invitation counter reads 1 while the invitation is pending.
        assertEquals("1", onRender { of<TextView>(screen, "menuSuperLayout", "invAmount").content })
        tap(view("invLayout", "acceptButton"))
        waitFor("its board") { shown(Renderer.LAYER_WORLD) is GameLayout && game.isThisPlayerTurn }
        onRender {
            // Accepting stores the match's id in settings, which resume reads later.
            assertTrue(main.save.settings.matchId().isNotEmpty())
            // The inviter opened the match: the opening with black to move, or black's first move made.
            assertTrue(game.getBoardStateAsString() in answers(OPENING + "b") + (OPENING + "b"), game.getBoardStateAsString())
        }
    }

    @Test
    fun `a declined invitation leaves the menu as it was`() {
        signIn(invite = true)
        waitFor("invitation") { shown(Renderer.LAYER_UI_SUPER) is GameInviteLayout }
        tap(view("invLayout", "declineButton"))
        // This polls the raw layout slot instead of shown, so the dialog must be removed from the
        // layer, not just hidden.
        waitFor("dialog closed") { screen.layouts[Renderer.LAYER_UI_SUPER] == null }
        onRender {
            assertTrue(shown(Renderer.LAYER_UI) is MainMenuLayout)
            // Declining brings the invitation counter back to 0.
            assertEquals("0", of<TextView>(screen, "menuSuperLayout", "invAmount").content)
        }
    }

    @Test
    fun `resuming into an online match the service does not know goes back to the menu`() {
        signIn()
        onRender {
            // App state 3 together with a match id the service does not know is what resume reads
            // here.
            main.save.settings.setAppState(3)
            main.save.settings.setMatchId("no-such-match")
            main.resume()
            // Resume first shows WaitingLayout while the match is looked up.
            assertTrue(shown(Renderer.LAYER_WORLD) is WaitingLayout)
        }
        waitFor("menu") { shown(Renderer.LAYER_UI) is MainMenuLayout }
        onRender {
            // When the lookup fails, the test expects the app state set back to 0 and the stored
            // match id cleared.
            assertEquals(0, main.save.settings.appState())
            assertEquals("", main.save.settings.matchId())
            assertFalse(shown(Renderer.LAYER_WORLD) is WaitingLayout)
        }
    }

    @Test
    fun `signing out from Settings changes the login line and the sign-in button`() {
        signIn()
        tap(view("mainMenuLayout", "settingsButton"))
        val settings = onRender { shown(Renderer.LAYER_UI) as SettingsMenuLayout }
        // While signed in the Settings layout shows settings_1_alt; after sign-out it shows
        // settings_1 in the same layout.
        assertTrue(str("settings_1_alt") in onRender { texts(settings) })
        tap(view("settingsLayout", "logoutButton"))
        waitFor("signed out") { loginLine() == str("stat_logout") }
        onRender { assertTrue(str("settings_1") in texts(settings)) }
    }

    @Test
    fun `Quit match in the pause dialog stops the match and shows the menu`() {
        startMatch(white = false)
        // BACK during an online match opens the pause dialog whose cancelButton quits the match.
        key(Input.Keys.BACK)
        tap(view("multiPauseLayout", "cancelButton"))
        assertTrue(onRender { shown(Renderer.LAYER_UI) is MainMenuLayout && shown(Renderer.LAYER_WORLD) == null })
        // "Your games" finds no match to reopen.
        tap(view("mainMenuLayout", "multiButton"))
        tap(view("multiplayerMenuLayout", "joinButtonView"))
        // A few frames pass so a reopened match would have time to appear; none must.
        frames(5)
        assertTrue(onRender { shown(Renderer.LAYER_UI) is MultiplayerMenuLayout && shown(Renderer.LAYER_WORLD) == null })
    }

    @Test
    fun `Your games reopens a match left for the menu on the same board and clocks`() {
        // Playing white in a timed match means black's clock is stopped on white's turn.
        startMatch(white = true, timed = true)
        val before = board()
        key(Input.Keys.BACK)
        tap(view("multiPauseLayout", "menuButton"))
        assertTrue(onRender { shown(Renderer.LAYER_UI) is MainMenuLayout && shown(Renderer.LAYER_WORLD) == null })
        tap(view("mainMenuLayout", "multiButton"))
        tap(view("multiplayerMenuLayout", "joinButtonView"))
        waitFor("its board") { shown(Renderer.LAYER_WORLD) is GameLayout }
        // The board reopened through the join button must equal the one taken before leaving.
        assertEquals(before, board())
        // Black's clock, stopped on white's turn, is the one the opponent's turn left stored.
        onRender { assertTrue(game.blackSeconds < 150 && game.blackSeconds == net.timeLeft(false), "${game.blackSeconds}") }
    }

    @Test
    fun `resuming during a match reloads the same board`() {
        startMatch(white = true)
        val before = board()
        onRender {
            // Resuming in the middle of a match shows WaitingLayout before the same board is
            // loaded again.
            main.resume()
            assertTrue(shown(Renderer.LAYER_WORLD) is WaitingLayout)
        }
        waitFor("its board") { shown(Renderer.LAYER_WORLD) is GameLayout }
        assertEquals(before, board())
    }
}
