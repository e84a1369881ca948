/*
 * Gives empty handlers for both the libGDX InputProcessor and GestureDetector.GestureListener
 * contracts, so a subclass can override only the events it needs. Every Boolean handler returns
 * false, which tells the caller the event was not consumed, so it passes on to the next processor
 * or listener.
 */
package com.jalvavio.pyramidengine.io.util

import com.badlogic.gdx.InputProcessor
import com.badlogic.gdx.input.GestureDetector
import com.badlogic.gdx.math.Vector2

open class InputAdapter : InputProcessor, GestureDetector.GestureListener{
	/**
	 * This Float overload belongs to the gesture listener; the Int overload further down belongs
	 * to the input processor.
	 */
	override fun touchDown(screenX: Float, screenY: Float, pointer: Int, button: Int): Boolean {
		return false
	}

	override fun tap(x: Float, y: Float, count: Int, button: Int): Boolean {
		return false
	}

	override fun longPress(x: Float, y: Float): Boolean {
		return false
	}

	override fun fling(velocityX: Float, velocityY: Float, button: Int): Boolean {
		return false
	}

	override fun pan(x: Float, y: Float, deltaX: Float, deltaY: Float): Boolean {
		return false
	}

	override fun panStop(x: Float, y: Float, pointer: Int, button: Int): Boolean {
		return false
	}

	override fun zoom(initialDistance: Float, distance: Float): Boolean {
		return false
	}

	override fun pinch(initialPointer1: Vector2, initialPointer2: Vector2, pointer1: Vector2, pointer2: Vector2): Boolean {
		return false
	}

	/**
	 * Returns nothing, so there is no consumed flag to report.
	 */
	override fun pinchStop() {

	}

	override fun touchDown(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
		return false
	}

	override fun touchUp(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
		return false
	}

	override fun touchDragged(screenX: Int, screenY: Int, pointer: Int): Boolean {
		return false
	}

	override fun mouseMoved(screenX: Int, screenY: Int): Boolean {
		return false
	}

	override fun scrolled(amountX: Float, amountY: Float): Boolean {
		return false
	}

	/**
	 * Key events also fall through unhandled by default.
	 */
	override fun keyDown(keycode: Int): Boolean {

		return false
	}

	override fun keyUp(keycode: Int): Boolean {

		return false
	}

	override fun keyTyped(character: Char): Boolean {

		return false
	}
}
