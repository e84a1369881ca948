/*
 * Drives the settings menu. The sound button is tapped twice, and each time the mute state, the
 * button's icon asset and the playSound entry in the preferences file on disk must agree, ending
 * where they started. The version string then toggles debug after seven taps in a row, checked in
 * the settings, in Main.DEBUG and on disk. A touch elsewhere must reset the tap count, so six
 * taps, a stray touch and six more change nothing until a seventh consecutive tap.
 */
package com.jalvavio.reversi.screen

import com.jalvavio.pyramidengine.render.renderer.Renderer
import com.jalvavio.pyramidengine.render.view.IconButtonView
import com.jalvavio.pyramidengine.render.view.View
import com.jalvavio.reversi.GameHarness.field
import com.jalvavio.reversi.GameHarness.freshMenu
import com.jalvavio.reversi.GameHarness.layout
import com.jalvavio.reversi.GameHarness.main
import com.jalvavio.reversi.GameHarness.onRender
import com.jalvavio.reversi.GameHarness.screen
import com.jalvavio.reversi.GameHarness.tap
import com.jalvavio.reversi.GameHarness.waitFor
import com.jalvavio.reversi.Main
import com.jalvavio.reversi.screen.layout.menu.SettingsMenuLayout
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import java.io.File

class SettingsMenuTest {
    @AfterEach
    fun backToMenu() = freshMenu()

    /**
     * Pulls the value of the entry with the given key out of the XML preferences file; null when
     * the key is absent, and \w+ fits values such as true or false.
     */
    private fun stored(key: String) = Regex("<entry key=\"$key\">(\\w+)</entry>")
        .find(File(".prefs/com.jalvavio.reversi.settings").readText())?.groupValues?.get(1)

    @Test
    fun `the sound button mutes and unmutes, swaps its icon and is stored, seven taps on the version toggle debug`() {
        freshMenu()
        tap(field<View>(layout(Renderer.LAYER_UI)!!, "settingsButton"))
        val settings = layout(Renderer.LAYER_UI) as SettingsMenuLayout
        val sound = field<IconButtonView>(settings, "sound")
        val wasMuted = onRender { main.sound.getMuted() }
        // The first pass expects the flipped state, the second the original, so the test leaves
        // sound as it found it.
        for (muted in listOf(!wasMuted, wasMuted)) {
            tap(sound)
            onRender {
                assertEquals(muted, main.sound.getMuted())
                assertEquals(if (muted) "button_menu_soundoff" else "button_menu_soundon", sound.asset)
            }
            // Waits for the button's background to be fully opaque before reading the stored
            // value.
            waitFor("the button drawn", 3) { field<View>(sound, "bg").alpha == 1f }
            // The file stores playSound, the opposite of muted.
            assertEquals((!muted).toString(), stored("playSound"))
        }

        val version = field<View>(settings, "vString")
        val debug = onRender { screen.save.settings.debug() }
        repeat(7) { tap(version) }
        assertEquals(!debug, onRender { screen.save.settings.debug() })
        assertEquals(!debug, Main.DEBUG)
        assertEquals((!debug).toString(), stored("debug"))
        // Six taps, a touch elsewhere, then six more: twelve taps but never seven in a row, so
        // debug must stay flipped until the seventh consecutive tap below.
        repeat(6) { tap(version) }
        tap(2f, 2f) // a touch elsewhere starts the count again
        repeat(6) { tap(version) }
        assertEquals(!debug, onRender { screen.save.settings.debug() })
        tap(version)
        assertEquals(debug, onRender { screen.save.settings.debug() })
        assertEquals(debug, Main.DEBUG)
    }
}
