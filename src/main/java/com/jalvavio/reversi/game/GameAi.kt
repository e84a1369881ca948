/*
 * Picks a move for the side given by game.whiteTurn from game.legalMoves, using the strategy
 * chosen by level. The lookahead strategies copy the live position into a private scratch Board
 * through getBoardStateAsString and Board.reset. They play each candidate there and read counts or
 * legal moves back, so only the scratch board is modified here. The scratch board is reloaded from
 * the game before every trial, because earlier trials leave it changed.
 */
package com.jalvavio.reversi.game

import com.badlogic.gdx.math.MathUtils

/**
 * level is a var, so the strategy can be switched between calls.
 */
class GameAi(level: LevelOld, val game: ReversiGame) {
    var level: LevelOld = level
    private val board: Board = Board()
    enum class LevelOld {
        L0_HIGHESTFLIP, //Highest possible flip
        L1_RAND, //Random moves
        L2_EDGES, //Prefers corners
        L3_LIMITOPPMOVES,
        L4_DECENT,
        L5_TEST,
        L6_TEST2
    }

    /**
     * Returns -1 when there is no legal move and the only move when there is exactly one, whatever
     * the level. Otherwise the moves are sorted into overlapping square classes, using column move
     * % 8 and row move / 8, before level decides.
     */
    fun getMove(): Int {
        val moves = game.legalMoves
        if (moves.isEmpty())
            return -1
        if (moves.size == 1)
            return moves.first()


        //Helper variables
        val corners = mutableListOf<Int>()
        // Border squares at positions 2 to 5 along an edge, so corners and the squares beside them
        // are excluded.
        val lines3to6 = mutableListOf<Int>()
        val edges = mutableListOf<Int>()
        val lines1to6 = mutableListOf<Int>()
        // Inner 4x4 block, rows and columns 2 to 5.
        val center = mutableListOf<Int>()

        for (move in moves) {
            val x = move % 8
            val y = move / 8

            if ((x == 0 && y == 0) || (x == 7 && y == 0) || (x == 7 && y == 7) || (x == 0 && y == 7))
                corners.add(move)
            if ((x == 0 && y in 2..5) || (x == 7 && y in 2..5) || (y == 0 && x in 2..5) || (y == 7 && x in 2..5))
                lines3to6.add(move)
            if ((x == 0 || x == 7 || y == 0 || y == 7))
                edges.add(move)
            if ((x == 1 || x == 6 || y == 1 || y == 6))
                lines1to6.add(move)
            if (x in 2..5 && y in 2..5)
                center.add(move)
        }

        return when(level) {
            LevelOld.L0_HIGHESTFLIP -> {
                // A move the scratch board accepts adds the placed tile plus at least one flip, so
                // its diff is at least 2. highestDiffMove stays 0 only if no candidate gets a
                // positive diff.
                var highestDiffMove = 0
                var highestDiff = 0
                for (move in moves) {

                    board.reset(game.getBoardStateAsString())
                    var diff = 0

                    if(game.whiteTurn)
                        diff -= board.whites
                    else
                        diff -= board.blacks


                    if (game.whiteTurn)
                        board.move(move, true)
                    else
                        board.move(move, false)

                    if(game.whiteTurn)
                        diff += board.whites
                    else
                        diff += board.blacks


                    // The strict comparison keeps the earliest of tied moves: gains of 3, 5 and 5
                    // pick the second move.
                    if (diff > highestDiff) {
                        highestDiff = diff
                        highestDiffMove = move
                    }
                }
                highestDiffMove
            }
            LevelOld.L1_RAND -> {
                // MathUtils.random(int, int) includes both ends, so size - 1 is the last valid
                // index.
                moves[MathUtils.random(0, moves.size - 1)]
            }
            LevelOld.L2_EDGES -> {
                //Do random corner moves
                if(corners.isNotEmpty()) {
                    corners[MathUtils.random(0, corners.size - 1)]
                }
                else
                    moves[MathUtils.random(0, moves.size - 1)]
            }
            LevelOld.L3_LIMITOPPMOVES -> {
                var bestMove = moves.first()
                var fewestOpponentMoves = Int.MAX_VALUE
                for (move in moves) {
                    board.reset(game.getBoardStateAsString())
                    val opponentMoves: Array<Int>

                    if (game.whiteTurn) {
                        board.move(move, true)
                        opponentMoves = board.legalMoves(false)
                    } else {
                        board.move(move, false)
                        opponentMoves = board.legalMoves(true)
                    }

                    // A move must leave strictly fewer replies to replace the current pick, so the
                    // first move with the minimum count wins.
                    if (opponentMoves.size < fewestOpponentMoves) {
                        fewestOpponentMoves = opponentMoves.size
                        bestMove = move
                    }
                }

                bestMove
            }
            LevelOld.L4_DECENT -> {
                //   * Grab corner squares
                if(corners.isNotEmpty()) {
                    // return exits getMove directly instead of yielding the when value, so each
                    // rule that fires skips all the rules after it.
                    return corners[MathUtils.random(0, corners.size - 1)]
                }

                //   * Edge to edge bridge moves
                if(lines3to6.size == 1)
                {
                    return lines3to6.first()
                }
                else if(lines3to6.size > 1)
                {
                    return lines3to6[MathUtils.random(0, lines3to6.size-1)]
                }

                //   * Any edge rows that don't kill your left/right/up/down bridges
                if(edges.size > 0) {
                    for (move in edges) {
                        // Takes the first edge move, in game.legalMoves order, whose border line
                        // holds no opponent tile after the move.
                        if (doesMoveFlipEdgeRow(move))
                            return move
                    }
                }

                //   * Center squares
                if(center.isNotEmpty())
                    return center[MathUtils.random(0, center.size-1)]

                moves[MathUtils.random(0, moves.size - 1)]
            }
            LevelOld.L5_TEST -> {
                moves[MathUtils.random(0, moves.size - 1)]
            }
            LevelOld.L6_TEST2 -> {

                moves[MathUtils.random(0, moves.size - 1)]
            }
        }
    }

    /**
     * Plays move on the scratch board and returns true only when the whole border line containing
     * it holds no opponent tile afterwards. That line is the column when x is 0 or 7, and
     * otherwise the row. Non-border moves return false before the board is touched.
     */
    private fun doesMoveFlipEdgeRow(move: Int): Boolean {
        val originalState = game.getBoardStateAsString()
        val x = move % 8
        val y = move / 8
        if (!(x == 0 || x == 7 || y == 0 || y == 7))
            return false

        // color is the opponent's colour, black when white is to move.
        val color = if(game.whiteTurn) Board.BLACK else Board.WHITE
        board.reset(originalState)
        board.move(move, game.whiteTurn)

        val state = board.getState()

        if(x == 0 || x == 7) {
            for (yy in 0..7) {
                if(state[yy*8+x] == color)
                {
                    // Every exit after the trial puts the scratch board back to the opening
                    // layout, not the game's position, so callers reload from the game before
                    // using it again.
                    board.reset()
                    return false
                }
            }
        }
        else if(y == 0 || y == 7)
        {
            for (xx in 0..7) {
                if(state[y*8+xx] == color)
                {
                    board.reset()
                    return false
                }
            }
        }
        board.reset()
        return true
    }
}
