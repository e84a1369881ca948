/*
 * Holds one game of Reversi: the real board, whose turn it is, the local player's colour, optional
 * clocks for each side, and a pretend board that previews a single move without touching the real
 * one. Moves go through takeTurn, which always hands the turn over. state then reports a clock
 * loss, a finished result or the side to move, using the GAME_STATE constants. The game is
 * exchanged as a string made of the board's text plus a final 'w' or 'b' for the side to move. The
 * reset overloads read that suffix back, and PlayerAi reads the same string.
 */
package com.jalvavio.reversi.game

import com.badlogic.gdx.Gdx
import com.jalvavio.pyramidengine.game.Game
import com.jalvavio.reversi.Main

class ReversiGame : Game() {

    private val board: Board = Board()
    var playerIsWhite = false
        private set
    var whiteTurn = false
        private set
    var playerIsBoth = false
    /**
     * The AI reads whiteTurn and getBoardStateAsString from this game each time it picks a move.
     */
    val ai: PlayerAi = PlayerAi(this)

    /**
     * When true, the side with fewer pieces at the end is reported as the winner; draws are
     * unaffected.
     */
    var reverseWinCondition = false
        set(value){
            println("reverseWinCondition set to $value")
            field = value
        }

    var finishedGame = false
        set(value) {
            if(Main.DEBUG) Gdx.app.log("Ultra Reversi Online", "finishedGame: $value")
            field = value
        }

    var timeLimited = false
        private set

    var whiteSeconds = 150
        private set
    var blackSeconds = 150
        private set

    /**
     * Preview copy, rebuilt from the real board on every pretendTakeTurn call, so two previews
     * never stack on each other.
     */
    private val pretendBoard = Board()
    private var pretendWhiteTurn = false

    /**
     * The values that state and getStatePretendBoard return.
     */
    companion object {
        const val GAME_STATE_WHITETURN = 0
        const val GAME_STATE_BLACKTURN = 1
        const val GAME_STATE_WHITE_VICTORY = 2
        const val GAME_STATE_BLACK_VICTORY = 3
        const val GAME_STATE_DRAW = 4
    }

    override fun update(){}

    fun reset(playerIsWhite: Boolean){
        if(Main.DEBUG) Gdx.app.log("Ultra Reversi Online", "reset game")

        this.playerIsWhite = playerIsWhite
        board.reset()
        // Black moves first from a fresh board.
        whiteTurn = false
        finishedGame = false

        whiteSeconds = 150
        blackSeconds = 150

        if(Main.DEBUG) Gdx.app.log("Ultra Reversi Online", "board state: ${getBoardStateAsString()}\n whiteTurn: $whiteTurn\n playerIsWhite: $playerIsWhite")
    }

    fun reset(playerIsWhite: Boolean, boardState: String){
        if(Main.DEBUG) Gdx.app.log("Ultra Reversi Online", "reset game")

        this.playerIsWhite = playerIsWhite
        board.reset(boardState)
        // boardState must be non-empty. Its last character picks the side to move, and any
        // character other than 'w' means black.
        whiteTurn = boardState[boardState.length - 1] == 'w'
        finishedGame = false

        // Both clocks go back to 150, but timeLimited keeps whatever value it had before.
        whiteSeconds = 150
        blackSeconds = 150

        if(Main.DEBUG) Gdx.app.log("Ultra Reversi Online", "board state: ${getBoardStateAsString()}\n whiteTurn: $whiteTurn\n playerIsWhite: $playerIsWhite")
    }

    fun reset(boardState: String){
        reset(playerIsWhite, boardState)
    }

    fun reset(playerIsWhite: Boolean, boardState: String, whiteTime: Int, blackTime: Int){
        reset(playerIsWhite, boardState)
        // Only this overload switches clocks on; the plain reset overloads leave timeLimited
        // unchanged.
        timeLimited = true
        whiteSeconds = whiteTime
        blackSeconds = blackTime
    }

    fun resetTime(timeLimited: Boolean, white: Int, black: Int){
        this.timeLimited = timeLimited
        whiteSeconds = white
        blackSeconds = black
    }

    fun takeTurn(move: Int): Boolean {
        // The turn passes whether or not board.move accepted the move, so a rejected move counts
        // as a pass; the false return tells the caller it was rejected.
        val moved = board.move(move, whiteTurn)
        if(moved) {
            whiteTurn = !whiteTurn
        }else{
            whiteTurn = !whiteTurn
            if(Main.DEBUG) Gdx.app.log("Ultra Reversi Online", "Skipping turn b/c of no valid moves")
            if(Main.DEBUG) Gdx.app.log("Ultra Reversi Online", "board state: ${getBoardStateAsString()}\n whiteTurn: $whiteTurn\n playerIsWhite: $playerIsWhite")
            return false
        }
        if(Main.DEBUG) Gdx.app.log("Ultra Reversi Online", "board state: ${getBoardStateAsString()}\n whiteTurn: $whiteTurn\n playerIsWhite: $playerIsWhite")
        return true
    }

    fun pretendTakeTurn(move: Int){
        // board.toString() carries no turn suffix, unlike getBoardStateAsString, so the side to
        // move is copied separately on the next line.
        pretendBoard.reset(board.toString())
        pretendWhiteTurn = whiteTurn
        val moved = pretendBoard.move(move, pretendWhiteTurn)
        if(moved) {
            pretendWhiteTurn = !pretendWhiteTurn
        }else{
            pretendWhiteTurn = !pretendWhiteTurn
            if(Main.DEBUG) Gdx.app.log("Ultra Reversi Online", "Skipping turn b/c of no valid moves")
        }
        if(Main.DEBUG) Gdx.app.log("Ultra Reversi Online", "pretend board state: ${pretendBoardStateAsString}\n whiteTurn: $pretendWhiteTurn\n playerIsWhite: $playerIsWhite")
    }

    fun getBoardStateAsString(): String{
        return if(whiteTurn) board.toString()+"w" else board.toString()+"b"
    }

    val pretendBoardStateAsString: String get(){
        return if(pretendWhiteTurn) pretendBoard.toString()+"w" else pretendBoard.toString()+"b"
    }

    val boardStateAsIntArray: Array<Int> get(){
        return board.getState()
    }

    val legalMoves: Array<Int> get(){
        return board.legalMoves(whiteTurn)
    }

    fun decrementTime(){
        // Only the clock of the side to move goes down.
        if(whiteTurn){
            whiteSeconds--
        }else{
            blackSeconds--
        }
    }

    val currentPlayerTime: Int get(){
        return if(whiteTurn) whiteSeconds else blackSeconds
    }

    val state: Int get(){
        // A clock loses only when it drops below zero, so a side at exactly 0 can still play.
        // White's clock is checked before black's.
        if(timeLimited) {
            if (whiteSeconds < 0) return GAME_STATE_BLACK_VICTORY
            if (blackSeconds < 0) return GAME_STATE_WHITE_VICTORY
        }

        if(board.finished()){
            if(Main.DEBUG) Gdx.app.log("Ultra Reversi Online", "end game: ${getWhites()}w ${getBlacks()}b")

            // Example: 40 white against 24 black gives WHITE_VICTORY, or BLACK_VICTORY when
            // reverseWinCondition is set; equal counts give DRAW.
            return if(getWhites() > getBlacks()){
                if(!reverseWinCondition) GAME_STATE_WHITE_VICTORY else GAME_STATE_BLACK_VICTORY
            }else if(getBlacks() > getWhites()){
                if(!reverseWinCondition) GAME_STATE_BLACK_VICTORY else GAME_STATE_WHITE_VICTORY
            }else{
                GAME_STATE_DRAW
            }
        }
        return if(!whiteTurn) GAME_STATE_BLACKTURN else GAME_STATE_WHITETURN
    }

    fun getStatePretendBoard(): Int{
        // Uses the same result rules as state, but on the preview board and without any clock
        // checks.
        if(pretendBoard.finished()){
            if(Main.DEBUG) Gdx.app.log("Ultra Reversi Online", "pretend end game: ${pretendBoard.whites}w ${pretendBoard.blacks}b")

            return if(pretendBoard.whites > pretendBoard.blacks){
                if(!reverseWinCondition) GAME_STATE_WHITE_VICTORY else GAME_STATE_BLACK_VICTORY
            }else if(pretendBoard.blacks > pretendBoard.whites){
                if(!reverseWinCondition) GAME_STATE_BLACK_VICTORY else GAME_STATE_WHITE_VICTORY
            }else{
                GAME_STATE_DRAW
            }
        }
        return if(!pretendWhiteTurn) GAME_STATE_BLACKTURN else GAME_STATE_WHITETURN
    }

    val isThisPlayerTurn: Boolean get(){
        // state < 2 means the game is still running (WHITETURN or BLACKTURN). With playerIsBoth,
        // the local player owns every turn.
        if(state < 2){
            if(playerIsBoth) return true

            if(playerIsWhite && whiteTurn) return true
            if(!playerIsWhite && !whiteTurn) return true
        }
        return false
    }

    val isThisOtherPlayerTurn: Boolean get(){
        // Mirror of isThisPlayerTurn for the opposing side; it is always false when playerIsBoth
        // is set or the game has ended.
        if(state < 2){
            if(playerIsBoth) return false

            if(playerIsWhite && !whiteTurn) return true
            if(!playerIsWhite && whiteTurn) return true
        }
        return false
    }

    /**
     * These piece counts come straight from the real board, not the preview board.
     */
    fun getWhites(): Int{
        return board.whites
    }

    fun getBlacks(): Int{
        return board.blacks
    }

    fun getEmpties(): Int{
        return board.empties
    }
}
