/*
 * Declares the operations the game asks of its online-play backend: signing in and out, sending
 * normal and final turns, starting a quick game, loading matches and invitations, accepting or
 * declining invitations, rematching and stopping, and querying the player, opponent, match and
 * clocks. Reporting back goes the other way through NetEventListener, whose only hand-off in this
 * interface is setNetEventListener.
 */
package com.jalvavio.reversi.net

interface GameEventListener {
    
    fun isOnline(): Boolean
    
    fun logIn()
    fun logOut()
    
    fun takeTurn(x: Int, y: Int, state: String)
    /**
     * Same as the three-argument overload, but it also carries each side's remaining time as an
     * Int.
     */
    fun takeTurn(x: Int, y: Int, state: String, timeLeftWhite: Int, timeLeftBlack: Int)
    fun checkForMPMatchUpdate()
    
    fun takeFinalTurn(x: Int, y: Int, state: String)
    
    fun startQuickGame()
    fun acceptInvitation()
    fun acceptInvitation(id: String)
    fun declineInvitation()
    fun loadMatch(matchId: String)
    
    fun loadInvites()
    
    fun canRematch(): Boolean
    fun rematch()
    fun stopGame()
    
    /** inbox & uis */
    fun showInvitePlayers()
    fun showInbox()
    
    fun finishMatch()
    
    /** info */
    fun name(): String
    /**
     * Nullable, unlike the other info queries, so callers must handle a null answer.
     */
    fun playerIsWhite(): Boolean?
    fun opponentName(): String?
    fun matchId(): String
    
    /** isOpponentConnected & time limited */
    fun isOtherPlayerConnected(): Boolean
    fun timeLimited(): Boolean
    
    fun canCountDownTime(): Boolean
    fun secondsSincePlayerContact(): Int
    fun fakeTurn(playerIsWhite: Boolean, timeLimited: Boolean, turnNumber: Int)
    fun hasConnectedSinceResume(): Boolean
    
    
    /** utils */
    fun setNetEventListener(listener: NetEventListener)
    fun toast(msg: String)
    fun timeLeft(white: Boolean): Int
    fun rate()
    
    fun printStats()
}
