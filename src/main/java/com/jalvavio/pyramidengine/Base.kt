/*
 * Application adapter that wires a game's services from a Config and forwards the platform
 * callbacks. Construction builds the asset, string, sound, font, input, resolution and renderer
 * objects and copies the debug flag and log tag into the shared companion. create() then
 * initializes them. Each frame, render() hands the current game, screen and renderer to the
 * Updater. Touch, key and zoom events go straight to the current screen. dispose() releases sound,
 * assets, fonts and the screen.
 */
package com.jalvavio.pyramidengine

import com.badlogic.gdx.ApplicationAdapter
import com.badlogic.gdx.Gdx
import com.jalvavio.pyramidengine.game.Game
import com.jalvavio.pyramidengine.io.AssetManager
import com.jalvavio.pyramidengine.io.FontManager
import com.jalvavio.pyramidengine.io.InputManager
import com.jalvavio.pyramidengine.io.SoundManager
import com.jalvavio.pyramidengine.io.StringManager
import com.jalvavio.pyramidengine.io.util.InputReceiver
import com.jalvavio.pyramidengine.render.renderer.Renderer
import com.jalvavio.pyramidengine.render.screen.Screen
import com.jalvavio.pyramidengine.util.Config
import com.jalvavio.pyramidengine.util.Updater

open class Base(config: Config) : ApplicationAdapter(), InputReceiver{

	companion object {
		/**
		 * Shared across all instances and assigned in init, so the last Base constructed decides
		 * whether the log and error helpers below print anything or do nothing.
		 */
		var DEBUG = false
			private set
		private var TAG = ""

		fun log(string: String) {
			if (DEBUG) Gdx.app.log(TAG, string)
		}

		fun log(string: String, e: Exception) {
			if (DEBUG) Gdx.app.log(TAG, string, e)
		}

		fun error(string: String) {
			if (DEBUG) Gdx.app.error(TAG, string)
		}

		fun error(string: String, e: Exception) {
			if (DEBUG) Gdx.app.error(TAG, string, e)
		}
	}

	val asset = AssetManager()
	val string = StringManager()
	val sound = SoundManager()
	val font = FontManager(config.font)
	val input = InputManager(this)
	val res = Resolution(config.width, config.height)
	val render = Renderer(res)

    init {
        DEBUG = config.debug
		TAG = config.TAG
    }

	/**
	 * Both must be assigned before the first render, input event or dispose, since each of those
	 * reads them without a check.
	 */
	lateinit var game: Game
	lateinit var screen: Screen

	private val updater = Updater()

    override fun create() {
		// res.init runs before font.init reads res.scale.
		res.init()
		render.init()
		font.init(res.scale)
		input.init()
    }

    override fun render() {
		updater.update(game, screen, render)
    }

    override fun dispose() {
        super.dispose()
		log("dispose")

		sound.dispose()
		asset.dispose()
		font.dispose()

		screen.dispose()
    }

	override fun onTouchDown(x: Float, y: Float) : Boolean{
		return screen.onTouchDown(x,y)

	}

	override fun onTouchUp(x: Float, y: Float): Boolean {
		return screen.onTouchUp(x, y)
	}

	override fun onTouchDragged(x: Float, y: Float) : Boolean{
		return screen.onTouchDragged(x, y)
	}

	override fun onKeyDown(keycode: Int): Boolean {
		return screen.onKeyDown(keycode)
	}

	override fun onKeyUp(keycode: Int): Boolean {
		return screen.onKeyUp(keycode)
	}

	override fun onZoom(origDistance: Float, currentDistance: Float, delta: Float) : Boolean{
		return screen.onZoom(origDistance, currentDistance, delta)
	}

	override fun pause() {

	}

	override fun resume() {

	}

}
