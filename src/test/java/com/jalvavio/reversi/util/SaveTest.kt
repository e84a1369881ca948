/*
 * Checks Save.onFinishGame and ModeStats. Each Save.Game holds whether the player was white, the
 * winner and a mode index (0 single player, 1 local two-player, 2 online). Each game is counted
 * only under its mode, and an unknown index is ignored. winRate is a percentage of games won, 0
 * when none were played. The save's totals must add single player and online only.
 */
package com.jalvavio.reversi.util

import com.jalvavio.reversi.util.Save.Game.Companion.WINNER_BLACK as B
import com.jalvavio.reversi.util.Save.Game.Companion.WINNER_WHITE as W
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class SaveTest {
    /**
     * Played, won, drawn, in the order the assertions expect.
     */
    private fun counts(s: Save.ModeStats) = listOf(s.gamesPlayed, s.gamesWon, s.gamesDrawn)

    @Test
    fun `wins and losses are counted per mode with winRate, an unknown mode is ignored`() {
        val save = Save()
        // single player (0): win as white, loss as white
        listOf(Save.Game(true, W, 0), Save.Game(true, B, 0)).forEach(save::onFinishGame)
        // Playing black while white wins counts as played but not won.
        save.onFinishGame(Save.Game(false, W, 1)) // local MP: loss as black
        save.onFinishGame(Save.Game(true, W, 2))  // online: win
        save.onFinishGame(Save.Game(true, W, 9))  // unknown mode: ignored

        assertEquals(listOf(2, 1, 0), counts(save.statsSP))
        assertEquals(listOf(1, 0, 0), counts(save.statsLocalMP))
        assertEquals(listOf(1, 1, 0), counts(save.statsMP))
        // One win in two games gives 50 percent; the online mode's one win in one gives 100.
        assertEquals(50f, save.statsSP.winRate(), 1e-4f)
        assertEquals(0f, save.statsLocalMP.winRate())
        assertEquals(100f, save.statsMP.winRate(), 1e-4f)
        // No games played gives 0 rather than a division by zero.
        assertEquals(0f, Save.ModeStats().winRate())
        // totals: single player + online only
        assertEquals(listOf(3, 2, 0), listOf(save.gamesPlayed, save.gamesWon, save.gamesDrawn))
    }
}
