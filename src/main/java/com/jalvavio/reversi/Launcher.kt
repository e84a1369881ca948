package com.jalvavio.reversi

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration
import com.jalvavio.pyramidengine.io.FontManager
import com.jalvavio.pyramidengine.util.Config
import com.jalvavio.reversi.net.LocalGameService

/** Design size in virtual units; the window is a whole multiple of it. */
const val DESIGN_WIDTH = 192
const val DESIGN_HEIGHT = 320
const val WINDOW_SCALE = 2

fun createConfig() = Config(FontManager.FONT_REDALERT, DESIGN_WIDTH.toFloat(), DESIGN_HEIGHT.toFloat(), false, GameTurn.TAG)

fun createWindowConfig() = Lwjgl3ApplicationConfiguration().apply {
    setWindowedMode(DESIGN_WIDTH * WINDOW_SCALE, DESIGN_HEIGHT * WINDOW_SCALE)
    setResizable(false)
    // The screens count update calls as 60ths of a second.
    setForegroundFPS(60)
}

/** Desktop start: run from the assets folder so that Gdx.files.internal finds the atlas, font and strings. */
fun main() {
    Lwjgl3Application(Main(createConfig(), LocalGameService()), createWindowConfig())
}
