/*
 * Holds the player's Save, which is read from a local file with Kryo when the manager is built and
 * written back after each finished game. If the load fails, an empty Save is created and written
 * over the file at once.
 */
package com.jalvavio.reversi.util

import com.badlogic.gdx.Gdx
import com.esotericsoftware.kryo.Kryo
import com.esotericsoftware.kryo.io.Input
import com.esotericsoftware.kryo.io.Output

class SaveManager {

    lateinit var save: Save
        private set
    private val kryo: Kryo
    val settings: Settings

    /**
     * kryo and settings must be set before load runs, since load reads with kryo and a later
     * saveGameStats relies on settings.
     */
    init {
        this.kryo = Kryo()
        this.settings = Settings()
        load()
    }

    private fun load() {
        try {
            val saveFile = Gdx.files.local(SAVE_LOCATION)

            val input = Input(saveFile.read())
            input.use { save = kryo.readObjectOrNull(it, Save::class.java) }


        } catch (e: Exception) {
            // Any failure, such as a missing or unreadable file, falls back to a fresh Save.
            e.printStackTrace()
            this.blankSave()
        }
    }

    private fun blankSave() {
        save = Save()
        val saveFile = Gdx.files.local(SAVE_LOCATION)
        // Passing false to write replaces the whole file instead of appending to it.
        val output = Output(saveFile.write(false))
        kryo.writeObject(output, save)
        output.close()
    }

    fun save() {
        try {
            val saveFile = Gdx.files.local(SAVE_LOCATION)
            val output = Output(saveFile.write(false))
            kryo.writeObject(output, save)
            output.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Stats are updated and the rating counter advanced before save writes the file, so the file
     * holds the new totals.
     */
    fun saveGameStats(game: Save.Game) {
        this.save.onFinishGame(game)
        settings.incrementGamesSinceAskedForRating()

        save()
    }

    companion object {
        const val SAVE_LOCATION = "saves/usr.sav"
    }

}
