/*
 * Starts the Reversi app on the engine's Base. create() loads the texture atlas, sounds and
 * strings, sets shared button sound names, and reads settings through SaveManager. It then builds
 * MainScreen from the saved app state and registers it as the network event listener before
 * installing screen and game. resume() forwards to that screen.
 */
package com.jalvavio.reversi

import com.badlogic.gdx.Gdx
import com.jalvavio.pyramidengine.Base
import com.jalvavio.pyramidengine.render.view.ButtonView
import com.jalvavio.pyramidengine.render.view.IconButtonView
import com.jalvavio.pyramidengine.util.Config
import com.jalvavio.reversi.game.ReversiGame
import com.jalvavio.reversi.net.GameEventListener
import com.jalvavio.reversi.screen.MainScreen
import com.jalvavio.reversi.util.SaveManager

class Main(config: Config, val net: GameEventListener) : Base(config) {
    companion object {
        var DEBUG = false
        /**
         * App state codes; the one from the saved settings is passed to MainScreen.
         */
        const val APP_STATE_MENU = 0
        const val APP_STATE_SP = 1
        const val APP_STATE_LOCAL_MP = 2
        const val APP_STATE_MP = 3
    }

    private lateinit var mainScreen : MainScreen

    private val reversiGame = ReversiGame()

    lateinit var save: SaveManager
        private set

    override fun create() {
        super.create()
        log("create")
        asset.load(Gdx.files.internal("texture/all.atlas"))
        sound.loadAll()
        string.load()
        Gdx.graphics.setTitle(string.getString("title"))
        ButtonView.SOUND_CLICK = "menu_click2"
        IconButtonView.SOUND_CLICK = "menu_click2"
        ButtonView.SOUND_GREYED_OUT = "error_0"
        IconButtonView.SOUND_GREYED_OUT = "error_0"
        // save must exist before the settings reads below and before MainScreen is built.
        save = SaveManager()
        DEBUG = save.settings.debug()

        sound.volume = 0.8f
        sound.setMuted(!save.settings.playSound())

        mainScreen = MainScreen(save.settings.appState(), this, reversiGame)
        screen = mainScreen
        this.net.setNetEventListener(mainScreen)
        game = reversiGame
    }

    override fun resume() {
        log("resume")
        mainScreen.onResume()
    }

    private fun log(string: String) {
        if(DEBUG) {
            Gdx.app.log(GameTurn.TAG, string)
        }
    }
}
