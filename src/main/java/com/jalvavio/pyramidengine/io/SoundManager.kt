/*
 * Loads every sound effect and music track found under audio/sfx and audio/music, keyed by file
 * name without extension, and plays them by key. A muted flag, true at start, turns every play,
 * loop and setSound call into a no-op, while stop calls still run. The volume field caps
 * sound-effect volume.
 */
package com.jalvavio.pyramidengine.io

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.audio.Music
import com.badlogic.gdx.audio.Sound
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.utils.Disposable

class SoundManager : Disposable {

    private val sounds: HashMap<String, Sound> = HashMap()
    private val musics: HashMap<String, Music> = HashMap()

    /**
     * Nothing plays until setMuted(false) is called.
     */
    private var muted = true

    fun getMuted(): Boolean = muted

    fun setMuted(muted: Boolean) {
        this.muted = muted
    }
    var volume: Float = 1.0f

    fun loadAll() {
        val sfxHandle: FileHandle = Gdx.files.internal("audio/sfx")
        if (sfxHandle.exists()) {
            val handles = sfxHandle.list()
            for (h in handles) {
                // A file audio/sfx/jump.ogg becomes key jump, which loadSound turns back into the
                // same path.
                loadSound(h.nameWithoutExtension())
            }
        }

        val musicHandle: FileHandle = Gdx.files.internal("audio/music")
        if (musicHandle.exists()) {
            val handles = musicHandle.list()
            for (h in handles) {
                loadMusic(h.nameWithoutExtension())
            }
        }
    }

    fun playMusic(key: String) {
        if (muted) return
        musics[key]?.play()
    }

    fun stopMusic(key: String) {
        musics[key]?.stop()
    }

    fun playSound(key: String): Long {
        if (muted) return -1
        // Returns the id of the playing instance, or -1 when muted or when the key is unknown.
        return sounds[key]?.play(volume) ?: -1
    }

    fun playSound(key: String, volume: Float): Long {
        if (muted) return -1
        // The requested volume is capped at the shared one: asking for 0.8 with volume 0.5 plays
        // at 0.5.
        return sounds[key]?.play(volume.coerceAtMost(this.volume)) ?: -1
    }

    fun loopSound(key: String): Long {
        if (muted) return -1
        return sounds[key]?.loop(volume) ?: -1
    }

    fun setSound(key: String, id: Long, volume: Float, pitch: Float) {
        if (muted) return
        sounds[key]?.setVolume(id, volume.coerceAtMost(this.volume))
        sounds[key]?.setPitch(id, pitch)
    }

    fun stopSound(key: String) {
        sounds[key]?.stop()
    }

    private fun loadSound(key: String) {
        sounds[key] = Gdx.audio.newSound(Gdx.files.internal("audio/sfx/$key.ogg"))
    }

    private fun loadMusic(key: String) {
        musics[key] = Gdx.audio.newMusic(Gdx.files.internal("audio/music/$key.ogg"))
    }

    override fun dispose() {
        sounds.forEach { _, sound -> sound.dispose() }
        musics.forEach { _, music -> music.dispose() }

        sounds.clear()
        musics.clear()
    }
}
