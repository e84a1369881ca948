package com.jalvavio.reversi.screen

import com.jalvavio.pyramidengine.render.layout.Layout
import com.jalvavio.pyramidengine.render.renderer.Renderer
import com.jalvavio.pyramidengine.render.view.TextView
import com.jalvavio.pyramidengine.render.view.View
import com.jalvavio.reversi.GameHarness.field
import com.jalvavio.reversi.GameHarness.logged
import com.jalvavio.reversi.GameHarness.main
import com.jalvavio.reversi.GameHarness.net
import com.jalvavio.reversi.GameHarness.onRender
import com.jalvavio.reversi.GameHarness.screen
import com.jalvavio.reversi.GameHarness.tap
import com.jalvavio.reversi.GameHarness.tapTile
import com.jalvavio.reversi.GameHarness.texts
import com.jalvavio.reversi.GameHarness.waitFor
import com.jalvavio.reversi.GameTurn
import com.jalvavio.reversi.game.ReversiGame
import com.jalvavio.reversi.net.LocalGameService
import com.jalvavio.reversi.screen.layout.dialog.GameEndedLayout
import com.jalvavio.reversi.screen.layout.dialog.GameInviteLayout
import com.jalvavio.reversi.screen.layout.game.GameLayout
import com.jalvavio.reversi.screen.layout.game.WaitingLayout
import com.jalvavio.reversi.screen.layout.menu.MainMenuLayout
import com.jalvavio.reversi.screen.layout.menu.MultiplayerMenuLayout
import com.jalvavio.reversi.screen.layout.menu.PreMultiGameLayout
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Online flows through MainScreen against the service stand-in; every step waits for its callback. */
class OnlineFlowsTest {
    private fun <T> of(owner: Any, vararg path: String): T = path.fold(owner) { o, n -> field<Any>(o, n) } as T
    private fun view(vararg path: String): View = onRender { of<View>(screen, *path) }
    private fun shown(layer: Int): Layout? = screen.layouts[layer]?.takeIf { it.isShow } // render thread only
    private val game get() = of<ReversiGame>(screen, "gameMP")
    private val board get() = of<GameLayout>(screen, "gameLayout")
    private fun loginLine() = of<TextView>(screen, "menuSuperLayout", "loginString").content
    private fun toMenu() = onRender { screen.nullLayout(Renderer.LAYER_UI_MID); screen.onShowMenu() }
    private fun setInvited(v: Boolean) = net.javaClass.getDeclaredField("invited").apply { isAccessible = true }.set(net, v)
    private fun str(id: String) = main.string.getString(id)

    /** Signs in on the stand-in; its one invitation per sign-in comes only when asked for. */
    private fun signIn(invite: Boolean = false) {
        onRender {
            setInvited(!invite)
            net.logIn()
        }
        waitFor("sign-in") { net.isOnline() }
        toMenu()
    }

    /** A new match from the menu to the board, the local player with the given colour. */
    private fun startMatch(white: Boolean) {
        signIn()
        onRender { net.showInvitePlayers() }
        waitFor("pre-game screen") { shown(Renderer.LAYER_UI) is PreMultiGameLayout }
        onRender { screen.startMultiGame(white, false) }
        waitFor("board") { shown(Renderer.LAYER_WORLD) is GameLayout && game.isThisPlayerTurn }
    }

    /** Stores a position in the stand-in's current match as its held turn data and hands it to the game. */
    private fun setPosition(state: String) = onRender {
        val m = field<Any>(net, "current")
        val t = field<GameTurn>(m, "turn").apply { boardState = state }
        net.javaClass.declaredMethods.first { it.name == "store" }.apply { isAccessible = true }.invoke(net, m, t)
        net.checkForMPMatchUpdate()
    }

    private fun endText() = onRender { (shown(Renderer.LAYER_UI_MID) as? GameEndedLayout)?.let(::texts) ?: emptyList() }

    @Test
    fun `the main menu's Multiplayer button signs in while offline and then opens the multiplayer menu`() {
        onRender { net.logOut(); setInvited(true) }
        toMenu()
        waitFor("signed out") { loginLine() == str("stat_logout") }
        tap(view("mainMenuLayout", "multiButton"))
        waitFor("signed-in line") { loginLine() == "${str("stat_login")} ${net.name()}" }
        assertTrue(onRender { shown(Renderer.LAYER_UI) is MainMenuLayout })
        tap(view("mainMenuLayout", "multiButton"))
        assertTrue(onRender { shown(Renderer.LAYER_UI) is MultiplayerMenuLayout })
    }

    @Test
    fun `a new match goes through the colour choice to the board, and a sent move is answered by the opponent`() {
        signIn()
        tap(view("mainMenuLayout", "multiButton"))
        tap(view("multiplayerMenuLayout", "inviteButtonView"))
        waitFor("pre-game screen") { shown(Renderer.LAYER_UI) is PreMultiGameLayout }
        tap(view("preMultiGameLayout", "black"))
        tap(view("preMultiGameLayout", "play"))
        waitFor("board") { shown(Renderer.LAYER_WORLD) is GameLayout }
        val names = onRender { of<String>(screen, "gameUILayout", "blackName") to of<String>(screen, "gameUILayout", "whiteName") }
        assertEquals(net.name() to net.opponentName(), names)
        assertEquals(false, onRender { net.playerIsWhite() })
        val move = onRender { assertTrue(game.isThisPlayerTurn && !game.playerIsWhite); game.legalMoves.first() }
        tapTile(move)
        // onTurnSuccess puts the sent move on the live board; the opponent's turn follows a second later.
        waitFor("the move confirmed") { game.boardStateAsIntArray[move] == 2 && game.getWhites() + game.getBlacks() == 5 }
        waitFor("the opponent's answer") { game.getWhites() + game.getBlacks() == 6 }
        onRender {
            assertEquals(field<GameTurn>(field(net, "current"), "turn").boardState, game.getBoardStateAsString())
            assertTrue(game.isThisPlayerTurn && !board.blockInput)
        }
    }

    @Test
    fun `the local player's last move ends the match with the end screen and a closed match`() {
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
            assertEquals(won + 1, main.save.save.statsMP.gamesWon)
            assertTrue(net.canRematch() && !net.isOtherPlayerConnected())
        }
    }

    @Test
    fun `with no move the local player passes, and the opponent's last move ends the match lost`() {
        startMatch(white = false)
        // Black to move has none; white's one move (square 2) then ends the game with all pieces white.
        setPosition("12" + "0".repeat(62) + "b")
        waitFor("end screen") { shown(Renderer.LAYER_UI_MID) is GameEndedLayout }
        assertTrue("${net.opponentName()} ${str("vic_1")}" in endText(), endText().toString())
        onRender {
            assertEquals(3, game.getWhites())
            assertTrue(net.canRematch())
        }
    }

    @Test
    fun `a move the service refuses leaves the live board as it was and input open`() {
        startMatch(white = false)
        val before = onRender { game.getBoardStateAsString() }
        onRender { net.logOut() }
        val log = logged {
            tapTile(onRender { game.legalMoves.first() })
            waitFor("input open again") { !board.blockInput }
        }
        assertTrue(log.any { "turn refused" in it }, log.toString())
        onRender { assertEquals(before, game.getBoardStateAsString()); assertTrue(game.isThisPlayerTurn) }
    }

    @Test
    fun `an accepted invitation opens its match on the board`() {
        signIn(invite = true)
        waitFor("invitation") { shown(Renderer.LAYER_UI_SUPER) is GameInviteLayout }
        val id = onRender { of<List<Any>>(net, "invites").single().let { field<String>(it, "id") } }
        assertTrue(onRender { texts(shown(Renderer.LAYER_UI_SUPER)!!) }.any { it.startsWith(LocalGameService.OPPONENT) })
        assertEquals("1", onRender { of<TextView>(screen, "menuSuperLayout", "invAmount").content })
        tap(view("invLayout", "rematchButton"))
        waitFor("its board") { shown(Renderer.LAYER_WORLD) is GameLayout && game.isThisPlayerTurn }
        onRender {
            assertEquals(id, net.matchId())
            assertEquals(id, main.save.settings.matchId())
            assertEquals(field<GameTurn>(field(net, "current"), "turn").boardState, game.getBoardStateAsString())
        }
    }

    @Test
    fun `a declined invitation leaves the menu as it was`() {
        signIn(invite = true)
        waitFor("invitation") { shown(Renderer.LAYER_UI_SUPER) is GameInviteLayout }
        tap(view("invLayout", "returnButton"))
        waitFor("dialog closed") { screen.layouts[Renderer.LAYER_UI_SUPER] == null }
        onRender {
            assertTrue(shown(Renderer.LAYER_UI) is MainMenuLayout)
            assertTrue(of<List<Any>>(net, "invites").isEmpty())
            assertEquals("0", of<TextView>(screen, "menuSuperLayout", "invAmount").content)
        }
    }

    @Test
    fun `resuming into an online match the service does not know goes back to the menu`() {
        signIn()
        onRender {
            main.save.settings.setAppState(3)
            main.save.settings.setMatchId("no-such-match")
            main.resume()
            assertTrue(shown(Renderer.LAYER_WORLD) is WaitingLayout)
        }
        waitFor("menu") { shown(Renderer.LAYER_UI) is MainMenuLayout }
        onRender {
            assertEquals(0, main.save.settings.appState())
            assertEquals("", main.save.settings.matchId())
            assertFalse(shown(Renderer.LAYER_WORLD) is WaitingLayout)
        }
    }
}
