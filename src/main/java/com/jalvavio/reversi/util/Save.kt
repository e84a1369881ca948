/*
 * Keeps play, win and draw counts for the player in three ModeStats records, one per gameType.
 * Save.onFinishGame sends each finished Game to one record, and that record asks the Game whether
 * the player won or lost. The totals on Save are worked out again on every read from statsSP and
 * statsMP only, so games recorded in statsLocalMP never show up in them.
 */
package com.jalvavio.reversi.util

class Save {

    val statsSP: ModeStats = ModeStats()
    val statsLocalMP: ModeStats = ModeStats()
    val statsMP: ModeStats = ModeStats()

    /**
     * The getter ignores the stored 0 and adds two records, e.g. 4 games in statsSP plus 2 in
     * statsMP reads as 6.
     */
    var gamesPlayed: Int = 0
        get() = statsSP.gamesPlayed + statsMP.gamesPlayed
        private set
    var gamesWon: Int = 0
        get() = statsSP.gamesWon + statsMP.gamesWon
        private set
    var gamesDrawn: Int = 0
        get() = statsSP.gamesDrawn + statsMP.gamesDrawn
        private set

    /**
     * gameType 0, 1 and 2 each pick one record; any other value records nothing.
     */
    fun onFinishGame(game: Save.Game) {
        when {
            game.gameType == 0 -> this.statsSP.onFinishGame(game)
            game.gameType == 1 -> this.statsLocalMP.onFinishGame(game)
            game.gameType == 2 -> this.statsMP.onFinishGame(game)
        }
    }

    class ModeStats {

        var gamesPlayed: Int = 0
            private set
        var gamesWon: Int = 0
            private set
        var gamesDrawn: Int = 0
            private set

        /**
         * A game counts as drawn only when the player neither won nor lost, which covers
         * WINNER_DRAW and any other winner value.
         */
        fun onFinishGame(game: Save.Game) {
            gamesPlayed++
            if (game.playerWon())
                gamesWon++
            else if (!game.playerLost())
                gamesDrawn++
        }

        /**
         * Returns a percentage from 0 to 100, e.g. 3 wins in 4 games gives 75.0; with no games it
         * stays 0.
         */
        fun winRate(): Float {
            var rate = 0f
            try {
                // float division does not throw, so an empty record is checked explicitly
                if (gamesPlayed > 0)
                    rate = gamesWon.toFloat() / gamesPlayed * 100
            } catch (e: ArithmeticException) {
            }

            return rate
        }
    }

    class Game(private val playerIsWhite: Boolean, private val winner: Int, val gameType: Int) {

        fun playerWon(): Boolean {
            return playerIsWhite && winner == WINNER_WHITE || !playerIsWhite && winner == WINNER_BLACK
        }

        fun playerLost(): Boolean {
            return playerIsWhite && winner == WINNER_BLACK || !playerIsWhite && winner == WINNER_WHITE
        }

        companion object {
            const val WINNER_WHITE = 0
            const val WINNER_BLACK = 1
            const val WINNER_DRAW = 2
        }
    }

}
