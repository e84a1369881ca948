/*
 * Checks two View behaviours: a FadeAnimation running between a raised floor and full alpha in
 * both directions, and a pixmap view keeping its sprite state after its edits are applied.
 */
package com.jalvavio.pyramidengine.render.view

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.Sprite
import com.jalvavio.pyramidengine.render.view.util.FadeAnimation
import com.jalvavio.reversi.GameHarness
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ViewTest {
    private val views get() = ViewBuilder(GameHarness.main)

    @Test
    fun `a fade with a floor above zero runs between the floor and the top, both ways`() = GameHarness.onRender {
        val v = views.buildImageView("score_bg")
        for (up in listOf(true, false)) {
            val fade = FadeAnimation(v, up).apply { alphaLow = 0.4f }
            fade.onStart()
            // The fade is stepped once with 3 going up and 27 going down, and both directions must
            // land on alpha 0.46, above the 0.4 floor.
            fade.listener.onUpdate(if (up) 3f else 27f)
            assertEquals(0.46f, v.alpha, 0.001f)
            assertTrue(v.hasAlpha())
        }
    }

    @Test
    fun `a pixmap view keeps its tint, flip, rotation and place when its edits are applied`() = GameHarness.onRender {
        val v = views.buildPixMapViewSquare(8f).apply {
            setPos(5f, 6f)
            setColor(Color.RED)
            flip(true, false)
            setRotation(90f)
            setRectangle(0, 0, 2, 2, Color.BLUE)
            // After reset the sprite must still show the red tint, horizontal flip, 90 degree
            // rotation and x of 5 set before the rectangle edit.
            reset()
        }
        val sprite = GameHarness.field<Sprite>(v, "sprite")
        assertEquals(listOf(1f, 0f, 0f, true, 90f, 5f), listOf(sprite.color.r, sprite.color.g, sprite.color.b, sprite.isFlipX, sprite.rotation, v.x))
        v.dispose()
    }
}
