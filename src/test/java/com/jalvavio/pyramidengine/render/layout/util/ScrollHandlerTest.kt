package com.jalvavio.pyramidengine.render.layout.util

import com.jalvavio.reversi.GameHarness
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

/**
 * Replays horizontal drags through ScrollHandler. The camera must follow the finger scaled by
 * zoom, the release decides whether the gesture is consumed, and later updates carry the momentum
 * on.
 */
class ScrollHandlerTest {
    /** Runs a touch at (x, 300) the way InputManager does: the handler first, then lastPos. */
    private fun gesture(xs: List<Float>, check: (ScrollHandler, Boolean) -> Unit) = GameHarness.onRender {
        val b = GameHarness.main
        val scroll = ScrollHandler(b.res, b.render, b.input)
        val x0 = b.render.cameraX()
        val y0 = b.render.cameraY()
        // lastPos is set after each event, so the handler still sees the previous position while
        // it handles the new one.
        fun touch(x: Float, event: (Float, Float) -> Boolean) = event(x, 300f).also { b.input.lastPos.set(x, 300f) }
        touch(xs.first(), scroll::onTouchDown)
        xs.drop(1).forEach { touch(it, scroll::onTouchDragged) }
        try {
            // Dragging left moves the camera right: 300 to 180 gives 120 units times the zoom.
            assertEquals(x0 + (xs.first() - xs.last()) * b.render.cameraZoom(), b.render.cameraX())
            check(scroll, touch(xs.last(), scroll::onTouchUp))
            assertEquals(y0, b.render.cameraY())
        } finally {
            // The camera goes back to its start even when an assertion fails, so the next test
            // begins from the same place.
            b.render.setCameraPos(x0.toInt(), y0.toInt())
        }
    }

    @Test
    fun `release keeps the camera moving at the average drag speed, slowing by a tenth to a stop`() = gesture(listOf(300f, 260f, 180f)) { scroll, consumed ->
        val render = GameHarness.main.render
        // Each step is the camera move of one update, divided by zoom to get screen units.
        val steps = (1..60).map { val x = render.cameraX(); scroll.update(); (render.cameraX() - x) / render.cameraZoom() }
        assertTrue(consumed)
        // Drags of 40 and 80 average 60; the first update moves about 59.5 and the next about
        // 53.5, roughly a tenth less.
        assertEquals(59.5f, steps[0], 0.6f)
        assertEquals(53.5f, steps[1], 0.6f)
        assertTrue(steps.zipWithNext().all { (a, b) -> b <= a })
        assertEquals(0f, steps.last())
    }

    @Test
    fun `a drag shorter than a tenth of the screen leaves the release unconsumed`() = gesture(listOf(300f, 270f)) { _, consumed ->
        assertFalse(consumed)
    }
}
