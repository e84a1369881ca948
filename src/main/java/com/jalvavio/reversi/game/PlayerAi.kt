/*
 * Chooses a move for the computer player on the side to move, using one of three levels set
 * separately for each colour. getMove copies the game's turn flag into white and then calls the
 * matching level method. Each level method loads the game's current state string into the private
 * scratch board and lists that side's legal moves. It returns -1 when there are none, or the
 * single move when there is only one. Evaluating a candidate replays it on the same scratch board,
 * so every evaluation first resets that board from the game state.
 */
package com.jalvavio.reversi.game

import com.badlogic.gdx.math.MathUtils
import com.jalvavio.pyramidengine.Base

class PlayerAi(private val game: ReversiGame) {
    var whiteAI = Level.EASY
    var blackAI = Level.EASY

    enum class Level{
        EASY,
        MEDIUM,
        HARD,
    }

    /**
     * Scratch board shared by every evaluation; its contents only match the game right after a
     * reset from getBoardStateAsString.
     */
    private val board = Board()
    /**
     * Side being searched for; set by getMove and read by the hard-level helpers, so they must
     * only run after getMove has set it.
     */
    private var white = false

    fun getMove(): Int{
        white = game.whiteTurn
        val level = if(white) whiteAI else blackAI
        return when(level){
            Level.MEDIUM -> getMoveMedium()
            Level.EASY -> getMoveEasy()
            Level.HARD -> getMoveHard()
        }
    }

    //corners != bad
    private fun getMoveHard(): Int{
        // Works in three tiers: a corner move is taken first, then any move after which the
        // opponent has no legal reply, then the best-valued move overall. Within a tier the
        // highest getValueOfMove wins, and ties keep the earlier move. bestValue can only carry
        // from one tier to the next while bestMove is still -1, so each tier starts from
        // Int.MIN_VALUE.
        board.reset(game.getBoardStateAsString())
        val moves = board.legalMoves(white)
        if(moves.isEmpty()) return -1
        else if(moves.size == 1) return moves.first()

        var bestValue = Int.MIN_VALUE
        var bestMove = -1

        //take corner if possible
        for(m in moves){
            if(isCorner(m)) {
                val v = getValueOfMove(board, m)
                if (v > bestValue) {
                    bestMove = m
                    bestValue = v
                }
            }
        }
        if(bestMove != -1) {
            Base.log("Returning a corner move for AI. Move: $bestMove, value: $bestValue")
            return bestMove
        }

        //take block move if possible
        for(m in moves){
            // wouldBlockOpponent and getValueOfMove both rewrite the scratch board, which is why
            // moves was read into its own array before these loops.
            if(wouldBlockOpponent(m)) {
                val v = getValueOfMove(board, m)
                if (v > bestValue) {
                    bestMove = m
                    bestValue = v
                }
            }
        }
        if(bestMove != -1) {
            Base.log("Returning a block move for AI. Move: $bestMove, value: $bestValue")
            return bestMove
        }

        for(m in moves){
            val v = getValueOfMove(board, m)
            if(v > bestValue){
                bestMove = m
                bestValue = v
            }
        }

        Base.log("Returning a calced move for AI. Move: $bestMove, value: $bestValue")

        return bestMove
    }

    private fun getValueOfMove(board: Board, move: Int): Int{
        // The score is the square bonus from getMoveBase, plus own pieces minus opponent pieces
        // after the move, less 100 for each corner the opponent could then take. Example: playing
        // 9 (column 1, row 1, bonus -10) and leaving 12 own against 6 opponent pieces (+6) with
        // one corner reply gives -10 + 6 - 100 = -104.
        board.reset(game.getBoardStateAsString())
        board.move(move, white)
        //(own pieces - opponent pieces)
        var moveValue = getMoveBase(move) + (board.piecesOf(white) - board.piecesOf(!white))

        val opponentMoves = board.legalMoves(!white)
        for(m in opponentMoves){
            if(isCorner(m)){
                moveValue -= 100
            }
        }

        return moveValue
    }

    private fun wouldBlockOpponent(m: Int): Boolean {
        board.reset(game.getBoardStateAsString())
        board.move(m, white)
        val opponentMoves = board.legalMoves(!white)
        // An empty reply list means this move forces the opponent to pass.
        return opponentMoves.isEmpty()
    }

    //returns 20 for a corner, 10 for an edge square two or more away from a corner, -10 for squares on the second row or column from an edge, 0 otherwise
    private fun getMoveBase(m: Int): Int{ return if ((m % 8 == 0 && m / 8 == 0) || (m % 8 == 7 && m / 8 == 0) || (m % 8 == 7 && m / 8 == 7) || (m % 8 == 0 && m / 8 == 7)) 20 else if((m % 8 == 0 && 2 <= m / 8 && 5 >= m / 8) || (m % 8 == 7 && 2 <= m / 8 && 5 >= m / 8) || (m / 8 == 0 && 2 <= m % 8 && 5 >= m % 8) || (m / 8 == 7 && 2 <= m % 8 && 5 >= m % 8)) 10 else if(m % 8 == 1 || m % 8 == 6 || m / 8 == 1 || m / 8 == 6) -10 else 0 }

    /**
     * Column is m % 8 and row is m / 8, so the corners are indices 0, 7, 56 and 63.
     */
    private fun isCorner(m: Int): Boolean{ return (m % 8 == 0 && m / 8 == 0) || (m % 8 == 7 && m / 8 == 0) || (m % 8 == 7 && m / 8 == 7) || (m % 8 == 0 && m / 8 == 7) }

    private fun getMoveEasy(): Int{
        board.reset(game.getBoardStateAsString())
        val moves = board.legalMoves(white)
        if(moves.isEmpty()) return -1
        else if(moves.size == 1) return moves.first()

        // Greedy choice: each move is replayed on a fresh copy of the game state, and the move
        // that most raises the mover's piece count is kept. Because the comparison is strict, ties
        // keep the first move found.
        var bestPieceIncrease = 0
        var bestMove = 0

        for(m in moves){
            board.reset(game.getBoardStateAsString())

            // game.whiteTurn equals white here, because getMove copied it just before calling this
            // method.
            val pieces = if(game.whiteTurn){
                val count = board.whites
                board.move(m, true)
                count
            }else{
                val count = board.blacks
                board.move(m, false)
                count
            }

            val gain = if(game.whiteTurn) board.whites - pieces else board.blacks - pieces
            if(gain > bestPieceIncrease){
                bestMove = m
                bestPieceIncrease = gain
            }
        }

        return bestMove
    }

    private fun getMoveMedium(): Int{
        board.reset(game.getBoardStateAsString())
        val moves = board.legalMoves(white)
        if(moves.isEmpty()) return -1
        else if(moves.size == 1) return moves.first()
        // MathUtils.random(int, int) includes both bounds, so every index from 0 to size - 1 can
        // be picked.
        return moves[MathUtils.random(0, moves.size-1)]
    }
}
