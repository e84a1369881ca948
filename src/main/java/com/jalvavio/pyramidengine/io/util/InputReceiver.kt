package com.jalvavio.pyramidengine.io.util

/**
 * Each default returns false, meaning "not handled". Implementers override only the events they
 * react to.
 */
interface InputReceiver {
	/**
	 * Called when a finger is touched and is on the Layout
	 * @param x
	 * @param y
	 */
	fun onTouchDown(x: Float, y: Float): Boolean {
		return false
	}

	/**
	 * Called when a finger is dragged on the Layout
	 * @param x
	 * @param y
	 */
	fun onTouchDragged(x: Float, y: Float): Boolean {
		return false
	}

	/**
	 * Called when a finger is released from the Layout
	 * @param x
	 * @param y
	 */
	fun onTouchUp(x: Float, y: Float): Boolean {
		return false
	}

	/**
	 * Called when zooming with the pinch gesture
	 * @param origDistance
	 * @param currentDistance
	 * @param delta
	 */
	fun onZoom(origDistance: Float, currentDistance: Float, delta: Float): Boolean {
		return false
	}

	/**
	 * Called when a key is pressed down
	 * @param keycode
	 */
	fun onKeyDown(keycode: Int): Boolean {
		return false
	}

	/* Called when a key is released
	 * @param keycode*/
	fun onKeyUp(keycode: Int): Boolean{
		return false
	}
}
