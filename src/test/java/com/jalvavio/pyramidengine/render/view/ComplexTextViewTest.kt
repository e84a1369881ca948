package com.jalvavio.pyramidengine.render.view

import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.jalvavio.pyramidengine.io.FontManager
import com.jalvavio.reversi.GameHarness
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

/**
 * Feeds marked-up text to ComplexTextView and reads its private parts back by reflection, checking
 * the colour markers and the line wrapping.
 */
class ComplexTextViewTest {
    private val fonts get() = GameHarness.main.font

    /** Each part's text, font and line offset. */
    private fun set(text: String, wrapWidth: Float = 200f) = GameHarness.onRender {
        val view = ComplexTextView(GameHarness.main.res, GameHarness.main.render, fonts)
        view.wrapWidth = wrapWidth
        view.set(text)
        // Every case also asserts that the laid-out width stays within wrapWidth.
        assertTrue(view.width <= wrapWidth)
        // Each part becomes its content, font and offsetY; parts sharing an offsetY lie on one
        // line.
        GameHarness.field<List<Any>>(view, "parts").map {
            Triple(GameHarness.field<String>(it, "content"), GameHarness.field<BitmapFont>(it, "font"), GameHarness.field<Float>(it, "offsetY"))
        }
    }

    @Test
    fun `markers split the text into parts drawn in the default, cyan, yellow, red and default fonts`() {
        val sizes = with(FontManager) { listOf(SIZE_SMALL, SIZE_SMALL_CYAN, SIZE_SMALL_YELLOW, SIZE_SMALL_RED, SIZE_SMALL) }
        // *1, *2 and *3 switch to cyan, yellow and red, and *c returns to the default font, giving
        // five parts.
        assertEquals(listOf("a", "b", "c", "d", "e").zip(sizes.map(fonts::getFont)), set("a*1b*2c*3d*ce").map { it.first to it.second })
    }

    @Test
    fun `text wraps into lines at wrapWidth, a colour starting a line carried past the break`() {
        val parts = set("aaaa bbbb *1cccc dddd*c eeee", 90f)
        // Grouping by offsetY and joining each group's text rebuilds the lines that a width of 90
        // produces.
        assertEquals(listOf("aaaa bbbb", "cccc dddd", "eeee"), parts.groupBy { it.third }.values.map { line -> line.joinToString("") { it.first }.trim() })
        // The cyan marker just before the break starts the second line and *c ends it, so only
        // cccc dddd is cyan.
        assertEquals(listOf("cccc dddd"), parts.filter { it.second == fonts.getFont(FontManager.SIZE_SMALL_CYAN) }.map { it.first })
    }

    @Test
    fun `a word wider than wrapWidth after a space or in a later line stands whole on its own line`() {
        // At 40 units northwestward fits on no line, so it takes one of its own, and now goes on
        // the next.
        assertEquals(listOf("Go", "northwestward", "now"), set("Go northwestward now", 40f).groupBy { it.third }.values.map { line -> line.joinToString("") { it.first }.trim() })
        // The same holds for a word after an explicit newline.
        assertEquals(listOf("a b", "northwestward"), set("a b\nnorthwestward", 40f).groupBy { it.third }.values.map { line -> line.joinToString("") { it.first }.trim() })
    }
}
