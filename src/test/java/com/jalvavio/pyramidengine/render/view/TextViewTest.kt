/*
 * Checks that wrapStringByChars keeps an overlong word whole on its own line.
 */
package com.jalvavio.pyramidengine.render.view

import com.jalvavio.reversi.GameHarness
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class TextViewTest {
    private fun wrap(text: String, limit: Int) = GameHarness.onRender {
        ViewBuilder(GameHarness.main).buildTextView(text, false).apply { wrapStringByChars(limit) }.content
    }

    @Test
    fun `wrapping by width keeps a word wider than the limit whole on its own line, in any line of the text`() {
        // Breaks go after the space, so the first two lines keep a trailing space; in the second
        // case the existing newline gets no added space.
        assertEquals("Go \nnorthwestward \nnow", wrap("Go northwestward now", 40))
        assertEquals("a b\nnorthwestward", wrap("a b\nnorthwestward", 40))
    }
}
