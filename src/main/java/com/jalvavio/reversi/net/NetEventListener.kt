/*
 * Callbacks the game receives from the networking side: login state, cancelled or updated matches,
 * invite lists and incoming invites, switching between menu and game, and the outcome of real and
 * fake turns.
 */
package com.jalvavio.reversi.net

interface NetEventListener {
    fun onLogin()
    fun onLogout()
    
    fun onGameCancelled(matchID: String)
    fun onGameUpdate()

    fun onCanceledSearchingQuickMatch()
    
    fun onCancelInvite()
    fun onLoadWithInvite(name: String)
    
    fun onLoadInvites(invites: Array<Invite>)
    
    fun onShowMenu()
    fun onShowGame(previousMove: Int, boardState: String)
    
    fun onPlayerTurnStarts(previousMove: Int, boardState: String, matchID: String)
    
    fun onReceiveInvite(name: String)
    
    fun onTurnSuccess(x: Int, y: Int)
    
    fun onFakeTurnSuccess(turn: Int)
    
    fun onTurnFailure()
    fun onWait()

    fun onLoadMatchFailure()
}
