/*
 * Checks start-up through GameHarness: the resource scale, one atlas texture, the title string,
 * and the layout that opens first on each of the background, UI and world-super layers. The menu
 * and bar texts must be present and must not contain "ERR". A second test sets an unknown default
 * locale, loads a fresh StringManager and expects the English title, restoring the locale
 * afterwards.
 */
package com.jalvavio.reversi

import com.jalvavio.pyramidengine.render.renderer.Renderer
import com.jalvavio.reversi.GameHarness.onRender
import com.jalvavio.reversi.GameHarness.texts
import com.jalvavio.reversi.screen.layout.BgLayout
import com.jalvavio.reversi.screen.layout.menu.MainMenuLayout
import com.jalvavio.reversi.screen.layout.menu.MenuSuperLayout
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import com.jalvavio.pyramidengine.io.StringManager
import java.util.Locale

class StartTest {
    @Test
    fun `the program starts on the main menu with its atlas, font and strings`() {
        val main = GameHarness.main
        onRender {
            assertEquals(2, main.res.scale)
            // Nothing is asserted here, so the test only needs this lookup to return without
            // throwing.
            main.asset.getTexture("tile_flip")
            assertEquals("Reversi", main.string.getString("title"))
        }
        val bg = GameHarness.firstLayouts[Renderer.LAYER_BG]
        val menu = GameHarness.firstLayouts[Renderer.LAYER_UI]
        val bar = GameHarness.firstLayouts[Renderer.LAYER_WORLD_SUPER]
        assertTrue(bg is BgLayout)
        assertTrue(menu is MainMenuLayout)
        assertTrue(bar is MenuSuperLayout)
        // The texts are read inside onRender, the same way the first block reads resources.
        val shown = onRender { texts(menu!!) + texts(bar!!) }
        assertTrue(shown.isNotEmpty())
        // The list of texts is passed as the failure message, so a failing run shows which text
        // carried "ERR".
        assertFalse(shown.any { it.contains("ERR") }, shown.toString())
    }

    @Test
    fun `a language without a strings file falls back to English`() {
        GameHarness.main
        // The default locale is JVM-wide, so it is saved here and restored in finally to keep the
        // language of later tests from changing.
        val before = Locale.getDefault()
        Locale.setDefault(Locale("xx"))
        try {
            // A new StringManager is built after the locale change, so load runs under the "xx"
            // locale rather than reusing strings already loaded by the program.
            val strings = StringManager()
            assertEquals("Reversi", onRender { strings.load(); strings.getString("title") })
        } finally {
            Locale.setDefault(before)
        }
    }
}
