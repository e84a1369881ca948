/*
 * Stand-in for the online turn-based game service (sign-in, matchmaking, invitations, turn data held
 * on a server, pushes back through NetEventListener). It runs in this process: each match is held as
 * GameTurn bytes, as the service would hold its turn data, storing the local player's turns as the
 * game sends them, and the only other player is one simulated opponent whose turns are the game's
 * own ReversiGame/PlayerAi applied to the stored board.
 */
package com.jalvavio.reversi.net

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.math.MathUtils
import com.jalvavio.reversi.GameTurn
import com.jalvavio.reversi.game.PlayerAi
import com.jalvavio.reversi.game.ReversiGame
import java.util.Timer
import kotlin.concurrent.schedule

class LocalGameService : GameEventListener {

    companion object {
        const val TAG = "LocalGameService"
        const val OPPONENT = "Robin"
        // lastMove values besides squares: no turn yet (the game then shows its pre-game screen), an
        // opening turn without a move (the number the game gives its fake turn), and a pass, which
        // arrives as column -1, row -1, i.e. index -1 * 8 + -1.
        const val NO_MOVE = -1
        const val FAKE_TURN = -2
        const val PASS = -9
        const val DELAY_MS = 1000L
    }

    private class Match(val id: String, val opponent: String, val localIsCreator: Boolean) {
        var bytes: Array<Byte> = emptyArray()
        /** The turn last stored in bytes, for the queries the game makes every frame. */
        var turn = GameTurn()
        var finished = false
        /** True from each turn the local player sends until the opponent has taken its own. */
        var theirTurn = false
        var sent = 0L // when the turn last went to the opponent, for its clock
        var contact = System.currentTimeMillis() // when the opponent last acted
    }

    private var listener: NetEventListener? = null
    private var online = false
    private var invited = false
    private var nextId = 0
    private val timer = Timer(TAG, true)
    private val matches = LinkedHashMap<String, Match>()
    private val invites = mutableListOf<Match>()
    private var current: Match? = null

    private fun log(msg: String) = Gdx.app.log(TAG, msg)

    /** Callbacks reach the game on the render thread, as the service's pushes would. */
    private fun post(block: () -> Unit) = Gdx.app.postRunnable { block() }

    private fun read(m: Match) = GameTurn.unPersist(m.bytes) ?: GameTurn()
    private fun store(m: Match, t: GameTurn) {
        m.bytes = t.persist()
        m.turn = t
    }

    private fun localIsWhite(m: Match, t: GameTurn = m.turn) = t.creatorIsWhite == m.localIsCreator

    /** The stored board under the rules, clocks included; null before the opening turn. */
    private fun game(m: Match, t: GameTurn) = if (t.boardState.isEmpty()) null else ReversiGame().apply {
        reset(localIsWhite(m, t), t.boardState)
        if (t.timeLimited) resetTime(true, t.whiteSeconds, t.blackSeconds)
        ai.whiteAI = PlayerAi.Level.HARD
        ai.blackAI = PlayerAi.Level.HARD
    }

    private fun newMatch(opponent: String, localIsCreator: Boolean): Match {
        val m = Match("local-${System.currentTimeMillis()}-${++nextId}", opponent, localIsCreator)
        store(m, GameTurn().apply { lastMove = NO_MOVE })
        matches[m.id] = m
        return m
    }

    /** The creator's opening turn: colours, time limit, full clocks and the starting board. */
    private fun open(m: Match, creatorIsWhite: Boolean, timeLimited: Boolean, lastMove: Int) {
        val t = read(m)
        val g = ReversiGame().apply { reset(creatorIsWhite) }
        t.creatorIsWhite = creatorIsWhite
        t.timeLimited = timeLimited
        t.whiteSeconds = g.whiteSeconds
        t.blackSeconds = g.blackSeconds
        t.lastMove = lastMove
        t.boardState = g.getBoardStateAsString()
        t.turnCounter++
        m.sent = System.currentTimeMillis()
        store(m, t)
    }

    /**
     * The opponent's turn: the AI's move when the board has its colour to move (a pass when it has
     * none), otherwise the turn goes straight back with the board as it is.
     */
    private fun play(m: Match) {
        val t = read(m)
        val g = game(m, t) ?: return
        if (g.state < 2 && g.whiteTurn != localIsWhite(m, t)) {
            val move = g.ai.getMove()
            t.lastMove = if (move < 0) PASS else move
            g.takeTurn(t.lastMove)
            t.boardState = g.getBoardStateAsString()
            if (t.timeLimited) {
                val spent = ((System.currentTimeMillis() - m.sent) / 1000).toInt()
                if (localIsWhite(m, t)) t.blackSeconds -= spent else t.whiteSeconds -= spent
                g.resetTime(true, t.whiteSeconds, t.blackSeconds)
            }
        }
        t.turnCounter++
        m.finished = m.finished || g.state > 1
        m.theirTurn = false
        m.contact = System.currentTimeMillis()
        store(m, t)
    }

    private fun deliver(m: Match) = post { listener?.onPlayerTurnStarts(m.turn.lastMove, m.turn.boardState, m.id) }

    private fun opponentTurn(m: Match) {
        if (!m.theirTurn || m.finished || matches[m.id] != m) return
        play(m)
        deliver(m)
    }

    private fun show(m: Match) {
        current = m
        post { listener?.onShowGame(m.turn.lastMove, m.turn.boardState) }
    }

    private fun create(how: String) {
        if (!online) return toast("Sign in to play online")
        show(newMatch(OPPONENT, true))
        log("$how: new match ${current?.id} against $OPPONENT")
    }

    /** Once, after sign-in: the opponent creates a match, takes its first turn and invites. */
    private fun invite() {
        if (!online || invited) return
        invited = true
        val m = newMatch(OPPONENT, false)
        open(m, MathUtils.randomBoolean(), false, FAKE_TURN)
        if (!m.turn.creatorIsWhite) play(m)
        invites.add(m)
        post { listener?.onReceiveInvite(m.opponent) }
        pushInvites()
    }

    private fun inbox() = if (online) invites else emptyList<Match>()
    private fun pushInvites() = post { listener?.onLoadInvites(inbox().map { Invite() }.toTypedArray()) }

    private fun refuse(why: String) {
        log("turn refused: $why")
        post { listener?.onTurnFailure() }
    }

    /** A turn of the local player: the board the game sends is stored as it is; the service knows no rules. */
    private fun submit(x: Int, y: Int, state: String, whiteSeconds: Int, blackSeconds: Int, final: Boolean) {
        val m = current ?: return refuse("no match")
        if (!online || m.finished || m.theirTurn) return refuse("($x, $y) in ${m.id}")
        val t = read(m)
        t.lastMove = if (x < 0 || y < 0) PASS else y * 8 + x
        t.boardState = state
        t.whiteSeconds = whiteSeconds
        t.blackSeconds = blackSeconds
        t.turnCounter++
        m.finished = final
        m.theirTurn = !m.finished
        m.sent = System.currentTimeMillis()
        store(m, t)
        post {
            listener?.onTurnSuccess(x, y)
            listener?.onGameUpdate()
        }
        if (m.theirTurn) timer.schedule(DELAY_MS) { post { opponentTurn(m) } }
    }

    override fun setNetEventListener(listener: NetEventListener) { this.listener = listener }

    override fun logIn() {
        online = true
        log("signed in as ${name()}")
        post { listener?.onLogin() }
        if (!invited) timer.schedule(2 * DELAY_MS) { post { invite() } }
    }

    override fun logOut() {
        online = false
        log("signed out")
        post { listener?.onLogout() }
    }

    // Without clocks from the game, the stored ones are kept.
    override fun takeTurn(x: Int, y: Int, state: String) = submit(x, y, state, timeLeft(true), timeLeft(false), false)
    override fun takeTurn(x: Int, y: Int, state: String, timeLeftWhite: Int, timeLeftBlack: Int) = submit(x, y, state, timeLeftWhite, timeLeftBlack, false)
    override fun takeFinalTurn(x: Int, y: Int, state: String) = submit(x, y, state, timeLeft(true), timeLeft(false), true)

    /** Takes the opponent's turn now if it is still due, or hands over again the one it took. */
    override fun checkForMPMatchUpdate() {
        val m = current ?: return
        if (m.theirTurn) opponentTurn(m) else if (!m.finished && m.turn.boardState.isNotEmpty()) deliver(m)
    }

    /**
     * The creator's opening turn. The game's fake turn number (-2) stands as its last move: any
     * value but -1 opens the board when the opponent's first turn arrives.
     */
    override fun fakeTurn(playerIsWhite: Boolean, timeLimited: Boolean, turnNumber: Int) {
        val m = current
        if (m == null || m.finished || m.turn.lastMove != NO_MOVE) return refuse("no new match to open")
        open(m, playerIsWhite == m.localIsCreator, timeLimited, turnNumber)
        m.theirTurn = true
        post { listener?.onFakeTurnSuccess(m.turn.turnCounter) }
        timer.schedule(DELAY_MS) { post { opponentTurn(m) } }
    }

    override fun startQuickGame() = create("quick match")
    override fun showInvitePlayers() = create("player picker")

    override fun acceptInvitation() = inbox().lastOrNull()?.let { acceptInvitation(it.id) } ?: toast("No pending invitation")
    /** The inbox: the pending invitation if there is one, else the latest unfinished match held. */
    override fun showInbox() {
        val m = inbox().firstOrNull() ?: matches.values.lastOrNull { online && !it.finished && it !in invites }
        if (m == null) toast("No invitations or open matches") else acceptInvitation(m.id)
    }

    /** An id that is no pending invitation is loaded as a held match, or fails like loadMatch. */
    override fun acceptInvitation(id: String) {
        val m = inbox().firstOrNull { it.id == id } ?: return loadMatch(id)
        invites.remove(m)
        show(m)
        pushInvites()
    }

    override fun declineInvitation() {
        val m = inbox().lastOrNull() ?: return
        invites.remove(m)
        matches.remove(m.id)
        log("declined ${m.opponent}'s invitation to ${m.id}")
        pushInvites()
    }

    override fun loadMatch(matchId: String) {
        val m = matches[matchId]
        if (online && m != null && m !in invites) return show(m)
        log("no match $matchId to load")
        post { listener?.onLoadMatchFailure() }
    }

    override fun rematch() {
        val m = current
        if (m == null || !canRematch()) return toast("No finished match to rematch")
        show(newMatch(m.opponent, true))
        log("rematch of ${m.id}: ${current?.id}")
    }

    override fun stopGame() {
        val m = current ?: return
        matches.remove(m.id)
        current = null
        log("cancelled ${m.id}")
    }

    override fun finishMatch() {
        val m = current ?: return
        if (!m.finished) log("finished ${m.id}")
        m.finished = true
        m.theirTurn = false
    }

    override fun isOnline() = online
    override fun loadInvites() = pushInvites()
    override fun canRematch() = online && current?.finished == true
    override fun name(): String = System.getProperty("user.name") ?: "Player"
    override fun playerIsWhite(): Boolean? = current?.let { localIsWhite(it) }
    override fun opponentName(): String? = current?.opponent
    override fun matchId() = current?.id ?: ""
    override fun isOtherPlayerConnected() = online && current?.finished == false
    override fun timeLimited() = current?.turn?.timeLimited ?: false
    override fun canCountDownTime() = isOtherPlayerConnected() && timeLimited()
    override fun secondsSincePlayerContact() = current?.let { ((System.currentTimeMillis() - it.contact) / 1000).toInt() } ?: 0
    override fun hasConnectedSinceResume() = online
    override fun timeLeft(white: Boolean) = current?.turn?.let { if (white) it.whiteSeconds else it.blackSeconds } ?: 0
    override fun toast(msg: String) = log("toast: $msg")
    override fun rate() = log("the rating page would open here")

    override fun printStats() {
        val m = current ?: return log("no match")
        val t = m.turn
        val pieces = game(m, t)?.let { "${it.getWhites()} white, ${it.getBlacks()} black" } ?: "no board yet"
        val whose = if (m.finished) "finished" else if (m.theirTurn) "${m.opponent} to move" else "${name()} to move"
        val clocks = if (t.timeLimited) ", clocks ${t.whiteSeconds}s/${t.blackSeconds}s" else ""
        log("${m.id}: ${name()} (${if (localIsWhite(m)) "white" else "black"}) vs ${m.opponent}, turn ${t.turnCounter}, last move ${t.lastMove}, $pieces, $whose$clocks")
    }
}
