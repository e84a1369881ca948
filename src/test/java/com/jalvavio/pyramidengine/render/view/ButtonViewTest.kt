/*
 * Tests ButtonView clicks, toggles and greying out by driving touches through a Layout, and checks
 * that an icon button's text keeps its own place and colour.
 */
package com.jalvavio.pyramidengine.render.view

import com.badlogic.gdx.graphics.Color
import com.jalvavio.pyramidengine.render.layout.Layout
import com.jalvavio.pyramidengine.render.renderer.Renderer
import com.jalvavio.pyramidengine.render.view.util.OnClickListener
import com.jalvavio.reversi.GameHarness
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class ButtonViewTest {
    /** A button in a layout, as a caller places it; touches go in at raw screen coordinates. */
    private fun clicks(setup: ButtonView.() -> Unit, touches: String) = GameHarness.onRender {
        val base = GameHarness.main
        val clicks = StringBuilder()
        // The listeners append c for a click and g for a grey click, so each test compares a short
        // string.
        val button = ViewBuilder(base).buildButtonView(60f, 20f).apply {
            setPos(20f, 30f)
            setOnClickListener(object : OnClickListener { override fun onClick() { clicks.append('c') } })
            onGreyClickListener = object : OnClickListener { override fun onClick() { clicks.append('g') } }
            setup()
        }
        // The empty updateLayout leaves the button where it was placed while the layout forwards
        // touches to it.
        val layout = object : Layout(Renderer.LAYER_UI, GameHarness.screen) { override fun updateLayout() {} }
        layout.addView(button)
        val s = base.res.scale
        for (t in touches) {
            // d/u: press/release over the button, D/U: beside it, f: forceUp
            val x = if (t.isUpperCase()) 10f * s else button.centerX * s
            when (t.lowercaseChar()) {
                'd' -> layout.onTouchDown(x, button.centerY * s)
                'u' -> layout.onTouchUp(x, button.centerY * s)
                else -> button.forceUp()
            }
        }
        button.dispose()
        clicks.toString()
    }

    @Test
    fun `press then release over it clicks once, a release alone or away from it does not`() =
        assertEquals("c", clicks({}, "duudU"))

    @Test
    fun `greyed out, a release calls the grey listener instead`() =
        assertEquals("g", clicks({ greyedOut = true }, "du"))

    @Test
    fun `a toggle fires on press, not on release or a second press, until forceUp`() =
        assertEquals("cc", clicks({ isToggle = true }, "dudfd"))

    @Test
    fun `text set with an x on a button that has none yet stands at that x`() = GameHarness.onRender {
        val views = ViewBuilder(GameHarness.main)
        val button = views.buildButtonView(60f, 20f).apply { setContent("Go", false, 3f) }
        val icon = views.buildIconButtonView("button_back").apply { setContent("Go", false, 3f) }
        // getTextX on the plain button and the textX field on the icon button must both read the 3
        // passed to setContent.
        assertEquals(3f to 3f, button.getTextX() to icon.textX)
        button.dispose()
    }

    @Test
    fun `an icon button's text keeps its own colour through a tint, a fade and greying out`() = GameHarness.onRender {
        val icon = ViewBuilder(GameHarness.main).buildIconButtonView("button_back").apply { setColor(Color.RED); setContent("Go", false) }
        // The text view is private, so it is read by reflection.
        val text = GameHarness.field<TextView>(icon, "text")
        val own = listOf(text.color.r, text.color.g, text.color.b)
        icon.setAlpha(0.5f)
        assertEquals(own, listOf(text.color.r, text.color.g, text.color.b))
        icon.greyedOut = true
        icon.greyedOut = false
        // Neither a half alpha nor greying out and back may change the text's red, green and blue.
        assertEquals(own, listOf(text.color.r, text.color.g, text.color.b))
    }
}
