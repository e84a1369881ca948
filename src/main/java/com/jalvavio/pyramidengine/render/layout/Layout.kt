package com.jalvavio.pyramidengine.render.layout

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.utils.Disposable
import com.jalvavio.pyramidengine.Resolution
import com.jalvavio.pyramidengine.io.util.InputReceiver
import com.jalvavio.pyramidengine.render.renderer.Renderer
import com.jalvavio.pyramidengine.render.screen.Screen
import com.jalvavio.pyramidengine.render.view.View
import com.jalvavio.pyramidengine.render.view.ViewBuilder

import java.util.ConcurrentModificationException

abstract class Layout(val layer: Int, val screen: Screen) : InputReceiver, Disposable {

	var isShow: Boolean = false
		private set

	var nextLayout: Layout? = null
	var transitioning: Boolean = false
		set(value) {
			field = value
			// Any change, starting or ending, restarts the count from zero.
			transitionCounter = 0f
		}
	var transitionCounter: Float = 0f

	protected val res: Resolution = screen.base.res
	val viewBuilder: ViewBuilder = ViewBuilder(screen.base)

	private var views: ArrayList<View> = ArrayList()

	/**
	 * Updates the views and the transition, then calls updateLayout
	 */
	open fun update() {
		updateViews()
		updateTransition()
		updateLayout()
	}

	/**
	 * Transition duration, counted in 60ths of a second
	 */
	var transitionLimit: Int = 30

	fun updateViews() {
		if (isShow) {
			// Views are only updated while added to the renderer.
			try {
				// A change to the list mid-loop ends this frame's pass, so the remaining views
				// miss one update.
				for (view in views) {
					view.update()
				}
			} catch (e: ConcurrentModificationException) {
			} //ignore views changing during iteration

		}
	}

	private fun updateTransition() {
		if (transitioning) {
			// This converts seconds to 60ths. At 60 fps each frame adds 1, so a limit of 30 lasts
			// about half a second.
			transitionCounter += Gdx.graphics.deltaTime * 60
			if (transitionCounter >= transitionLimit) {
				transitioning = false
				// With no next layout, the layer is simply cleared.
				if (nextLayout == null)
					screen.nullLayout(layer)
				else
					screen.setLayout(nextLayout!!)
			}
		}
	}

	abstract fun updateLayout()

	/**
	 * Called when a finger is touched and is on the Layout
	 * @param x
	 * @param y
	 */
	override fun onTouchDown(x: Float, y: Float): Boolean {
		for (i in views.indices.reversed()) { //iterate backwards so the last added view gets the input
			if (views[i].containsInput(x, y)) {
				views[i].onDown(x, y)
				return true
			}
		}

		return false
	}

	/**
	 * Called when a finger is released from the Layout
	 * @param x
	 * @param y
	 */
	override fun onTouchUp(x: Float, y: Float): Boolean {
		// The release goes to the topmost view under the finger, which need not be the view that
		// received the down.
		for (i in views.indices.reversed()) {
			if (views[i].containsInput(x, y)) {
				views[i].onUp(x, y)
				return true
			}
		}
		return false
	}

	open fun onShow() {
	}

	open fun onHide() {
	}

	open fun addViews() {
		// This flag gates updateViews.
		isShow = true
		for (view in views) {
			screen.base.render.addView(view, layer)
			// World-layer views scroll with the camera instead of staying fixed on screen.
			if (layer == Renderer.LAYER_WORLD) view.fixedToCamera = false
		}
	}

	open fun removeViews() {
		isShow = false
		for (view in views) {
			screen.base.render.removeView(view, layer)
		}
	}

	/**
	 * Sort all children in this Layout bases on Y pos
	 */
	fun sortViewsByY() {
		// This sorts by descending y: views at y 10 and 50 become [50, 10]. Input scans backwards,
		// so the y-10 view is checked first.
		views = ArrayList(views.sortedBy { it.y }.reversed())
	}

	/**
	 * Shows all children and calls onShow
	 */
	fun show() {
		for (view in views) {
			view.visible = false
			view.visible = true
		}
		onShow()
	}

	/**
	 * Hides all children and calls onHide
	 */
	fun hide() {
		for (view in views) {
			view.visible = false
		}
		onHide()
	}

	/**
	 * Stops all animations of every view
	 */
	fun stopAllAnimations() {
		for (view in views) {
			view.stopAllAnimations()
		}
	}

	fun addView(view: View) {
		views.add(view)
	}

	fun removeView(view: View) {
		views.remove(view)
	}

	/**
	 * Force the view up without a onUp Input
	 */
	fun forceUpAllButtonViews() {
		for (view in views) {
			view.forceUp()
		}
	}

	override fun dispose() {
		for (view in views) {
			if (view is Disposable) {
				view.dispose()
			}
		}
	}

	open fun onScaleChange() {
		for (view in views)
			view.onScaleChange()
	}
}
