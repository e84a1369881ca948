/*
 * Stores app settings, one saved game in progress per mode and the state of the rating prompt in a
 * libGDX Preferences store. The constructor seeds defaults: a store without playSound is treated
 * as new and filled completely, while older stores only gain the keys they lack. Keys for a saved
 * game are a mode prefix, savedSP or savedLocalMP, followed by a field suffix, so writers and
 * readers must use the same strings. Values put into the store stay in memory until flush, which
 * the set helpers and most writers call themselves.
 */
package com.jalvavio.reversi.util

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Preferences
import com.jalvavio.reversi.Main

class Settings {

    private val settings: Preferences = Gdx.app.getPreferences("com.jalvavio.reversi.settings")

    init {
        if (!this.settings.contains("playSound"))
            initSettingsFile()

        if (!this.settings.contains("clickedRated"))
            setBoolean("clickedRated", false)

        if (!this.settings.contains("gamesSinceAskedForRating"))
            setInt("gamesSinceAskedForRating", 0)

        // Stores that lack this key start with a limit of 2, while a brand-new store gets 3 from
        // initSettingsFile.
        if (!this.settings.contains("ratingAskLimit"))
            this.settings.putInteger("ratingAskLimit", 2)

        if (!this.settings.contains("savedSPwhiteTime")) {
            this.settings.putInteger("savedSPwhiteTime", 150)
            this.settings.putInteger("savedSPblackTime", 150)
            this.settings.putInteger("savedLocalMPwhiteTime", 150)
            this.settings.putInteger("savedLocalMPblackTime", 150)
        }
    }

    fun setPlaySound(play: Boolean) {
        setBoolean("playSound", play)
    }

    private fun setBoolean(key: String, value: Boolean) {
        settings.putBoolean(key, value)
        settings.flush()
    }

    private fun setString(key: String, value: String) {
        settings.putString(key, value)
        settings.flush()
    }

    private fun setInt(key: String, value: Int) {
        settings.putInteger(key, value)
        settings.flush()
    }

    fun playSound(): Boolean {
        return settings.getBoolean("playSound")
    }


    /**
     * Sets the mode flag and every field under one prefix, such as savedSPboard and
     * savedSPwhiteTime, then flushes once.
     */
    fun saveGame(singlePlayer: Boolean, board: String, playerIsWhite: Boolean, whiteTime: Int, blackTime: Int, reverse: Boolean) {
        val prefix = if (singlePlayer) "savedSP" else "savedLocalMP"

        settings.putBoolean(prefix, true)
        settings.putString(prefix + "board", board)
        settings.putBoolean(prefix + "playerIsWhite", playerIsWhite)
        settings.putInteger(prefix + "whiteTime", whiteTime)
        settings.putInteger(prefix + "blackTime", blackTime)
        settings.putBoolean(prefix + "reverse", reverse)
        settings.flush()
    }

    /**
     * Only the flag is cleared; the old board and times stay in the store, but savedGame now
     * reports false.
     */
    fun onFinishGame(singlePlayer: Boolean) {
        val prefix = if (singlePlayer) "savedSP" else "savedLocalMP"
        settings.putBoolean(prefix, false)
        settings.flush()
    }

    /**
     * A missing flag reads as false, so no saved game is reported.
     */
    fun savedGame(singlePlayer: Boolean): Boolean {
        return settings.getBoolean(savedPrefix(singlePlayer))
    }

    fun savedBoard(singlePlayer: Boolean): String {
        return settings.getString(savedPrefix(singlePlayer) + "board")
    }

    fun savedTime(singlePlayer: Boolean, whiteTime: Boolean): Int {
        return if (whiteTime) {
            settings.getInteger(savedPrefix(singlePlayer) + "whiteTime")
        } else {
            settings.getInteger(savedPrefix(singlePlayer) + "blackTime")
        }
    }

    fun savedSpAI(): Int {
        return settings.getInteger("savedSPai")
    }

    fun saveAI(ai: Int) {
        setInt("savedSPai", ai)
    }

    fun savedPlayerIsWhite(singlePlayer: Boolean): Boolean {
        return settings.getBoolean(savedPrefix(singlePlayer) + "playerIsWhite")
    }

    fun saveIsReversed(singlePlayer: Boolean): Boolean {
        return settings.getBoolean(savedPrefix(singlePlayer) + "reverse", false)
    }

    /**
     * No flush here, so the value reaches storage with the next flush of any setting.
     */
    fun setSaveIsReversed(singlePlayer: Boolean, reverse: Boolean) {
        val prefix = if (singlePlayer) "savedSP" else "savedLocalMP"
        settings.putBoolean(prefix + "reverse", reverse)
    }


    fun appState(): Int {
        return settings.getInteger("appState")
    }

    fun setAppState(appState: Int) {
        setInt("appState", appState)
    }

    fun matchId(): String {
        return settings.getString("matchId")
    }

    fun setMatchId(string: String) {
        setString("matchId", string)
    }

    fun debug(): Boolean {
        return settings.getBoolean("debug", false)
    }

    /**
     * Also copies the value into Main.DEBUG so the running app sees it without reading the
     * settings again.
     */
    fun setDebug(debug: Boolean) {
        setBoolean("debug", debug)
        Main.DEBUG = debug
    }

    fun incrementGamesSinceAskedForRating() {
        // The count is read, raised by one and flushed at once, so each finished game is stored
        // even if the app stops later.
        setInt("gamesSinceAskedForRating",settings.getInteger("gamesSinceAskedForRating")+1)
    }

    private fun resetGamesSinceAskedForRating() {
        setInt("gamesSinceAskedForRating",0)
    }

    /**
     * Resets the game counter and raises the limit: 3 becomes 6, 6 becomes 12, and any other value
     * grows by 20, e.g. 12 to 32 or 2 to 22.
     */
    fun onAskedRating(rated: Boolean){
        resetGamesSinceAskedForRating()
        if(rated)
            setBoolean("clickedRated",true)

        if(settings.getInteger("ratingAskLimit") == 3)
            setInt("ratingAskLimit",6)
        else if(settings.getInteger("ratingAskLimit") == 6)
            setInt("ratingAskLimit",12)
        else
            setInt("ratingAskLimit",settings.getInteger("ratingAskLimit")+20)
    }

    /**
     * Once the player has clicked to rate, no more prompts are allowed; otherwise
     * gamesSinceAskedForRating must reach the limit, e.g. 3 games against a limit of 3 allows a
     * prompt.
     */
    fun canAskForRating(): Boolean {
        if(settings.getBoolean("clickedRated"))
            return false

        return settings.getInteger("gamesSinceAskedForRating") >= settings.getInteger("ratingAskLimit")
    }

    /**
     * Writes every default, including 49 for savedSPai and 150 for each clock, and flushes once at
     * the end.
     */
    private fun initSettingsFile() {
        this.settings.putBoolean("playSound", true)
        this.settings.putBoolean("playMusic", true)

        this.settings.putBoolean("savedSP", false)
        this.settings.putString("savedSPboard", "")
        this.settings.putBoolean("savedSPplayerIsWhite", false)
        this.settings.putInteger("savedSPai",49)
        this.settings.putInteger("savedSPwhiteTime",150)
        this.settings.putInteger("savedSPblackTime",150)

        this.settings.putBoolean("savedLocalMP", false)
        this.settings.putString("savedLocalMPboard", "")
        this.settings.putBoolean("savedLocalMPplayerIsWhite", false)
        this.settings.putInteger("savedLocalMPwhiteTime",150)
        this.settings.putInteger("savedLocalMPblackTime",150)

        this.settings.putInteger("appState",Main.APP_STATE_MENU)
        this.settings.putString("matchId", "")
        this.settings.putBoolean("debug", false)

        this.settings.putBoolean("clickedRated", false)

        this.settings.putInteger("gamesSinceAskedForRating", 0)
        this.settings.putInteger("ratingAskLimit", 3)

        this.settings.flush()
    }

    /**
     * Must match the literal prefixes in saveGame, onFinishGame and setSaveIsReversed.
     */
    private fun savedPrefix(singlePlayer: Boolean): String {
        return if (singlePlayer) "savedSP" else "savedLocalMP"
    }

}
