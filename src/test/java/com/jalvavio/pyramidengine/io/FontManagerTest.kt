/*
 * Checks on the render thread that FontManager gives each of seven sizes its own BitmapFont and
 * scales the large font to double the small one.
 */
package com.jalvavio.pyramidengine.io

import com.jalvavio.reversi.GameHarness
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class FontManagerTest {
    @Test
    fun `each size has its own font, the large one at twice the small scale`() = GameHarness.onRender {
        val fonts = GameHarness.main.font
        with(FontManager) {
            val sizes = listOf(SIZE_SMALL, SIZE_MEDIUM, SIZE_LARGE, SIZE_SMALL_NOSHADOW, SIZE_SMALL_YELLOW, SIZE_SMALL_CYAN, SIZE_SMALL_RED)
            // Seven sizes mapping to seven distinct fonts means no two sizes share a font object.
            assertEquals(sizes.size, sizes.map(fonts::getFont).toSet().size)
            assertEquals(2 * fonts.getFont(SIZE_SMALL).data.scaleX, fonts.getFont(SIZE_LARGE).data.scaleX)
        }
    }
}
