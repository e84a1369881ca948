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
     * Starts muted, so nothing plays until this is cleared.
     */
    private var muted = true

    fun getMuted(): Boolean = muted

    fun setMuted(muted: Boolean) {
        this.muted = muted
    }
    var volume: Float = 1.0f

    /**
     * Each file is keyed by its name without extension. Loading then reads key plus ".ogg".
     */
    fun loadAll() {
        val handle: FileHandle = Gdx.files.internal("audio/sfx")
        val exists = handle.exists()
        if (exists) {
            val handles = handle.list()
            for (h in handles) {
                val s = h.nameWithoutExtension()
                loadSound(s)
            }
        }

        val handle2: FileHandle = Gdx.files.internal("audio/music")
        if (handle2.exists()) {
            val handles = handle2.list()
            for (i in handles.indices) {
                val s = handles[i].nameWithoutExtension()
                loadMusic(s)
            }
        }
    }

    fun playMusic(key: String) {
        // Muting blocks new starts only. Music that is already playing keeps going.
        if (muted) return
        musics[key]?.play()
    }

    fun stopMusic(key: String) {
        musics[key]?.stop()
    }

    /**
     * Returns -1 when muted or when the key is unknown. Otherwise returns the instance id.
     */
    fun playSound(key: String): Long {
        if (muted) return -1
        return sounds[key]?.play(volume) ?: return -1
    }

    fun playSound(key: String, volume: Float): Long {
        if (muted) return -1
        // Capped by the master volume. For example, master 0.5 with a request of 0.8 plays at 0.5.
        return sounds[key]?.play(volume.coerceAtMost(this.volume)) ?: return -1
    }

    fun loopSound(key: String): Long {
        if (muted) return -1
        return sounds[key]?.loop(volume) ?: return -1
    }

    /**
     * id must be an instance id returned by playSound or loopSound for this key.
     */
    fun setSound(key: String, id: Long, volume: Float, pitch: Float) {
        if (muted) return
        sounds[key]?.setVolume(id, volume.coerceAtMost(this.volume))
        sounds[key]?.setPitch(id, pitch)
    }

    fun stopSound(key: String) {
        sounds[key]?.stop()
    }

    private fun loadSound(key: String) {
        val sound = Gdx.audio.newSound(Gdx.files.internal("audio/sfx/$key.ogg"))
        sounds[key] = sound
    }

    private fun loadMusic(key: String) {
        val music = Gdx.audio.newMusic(Gdx.files.internal("audio/music/$key.ogg"))
        musics[key] = music
    }

    override fun dispose() {
        sounds.forEach { t, sound -> sound.dispose() }
        musics.forEach { t, m -> m.dispose() }

        sounds.clear()
        musics.clear()
    }
}
