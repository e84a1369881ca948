/*
 * Base for drawable, input-aware UI elements: each view keeps its rectangle in scaled units and is
 * checked against the camera through calcInCameraBounds. Only while inside the camera area does it
 * advance its animations and draw. Input arrives as screen coordinates, is mapped into the same
 * units and is passed down the childViews tree to the first child that contains it. Visibility
 * changes cascade to children and start show, main or hide animations. Position setters funnel
 * through setPos so subclasses can react to moves.
 */
package com.jalvavio.pyramidengine.render.view

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.math.Rectangle
import com.jalvavio.pyramidengine.Resolution
import com.jalvavio.pyramidengine.render.renderer.Renderer
import com.jalvavio.pyramidengine.render.view.util.Animation

abstract class View(protected val res: Resolution, protected val render: Renderer) {

    /**
     * Taken from the renderer once, when the view is constructed.
     */
    val id = render.getNewId()

    /**
     * Position and size in resolution units (screen pixels divided by res.scale); hit tests,
     * culling checks and coordinate getters all read it.
     */
    private val bounds = Rectangle()

    abstract fun draw(batch: SpriteBatch)

    fun render(batch: SpriteBatch) {
        if (!inCamBounds) {
            return
        }

        // A hidden view is still drawn while its hide animation runs, so that animation can play
        // out; the != true test treats a missing animation as not running.
        if (!visible && onHideAnimation?.running != true) {
            return
        }

        draw(batch)
    }

    open fun update() {
        // Nothing advances while the view is outside the camera area; inCamBounds only changes
        // through calcInCameraBounds, calcInProximityBounds or forceSetInCamBounds.
        if (!inCamBounds) {
            return
        }

        onShowAnimation?.update()
        mainAnimation?.update()
        onHideAnimation?.update()

        for (animation in secondaryAnimations) {
            animation.update()
        }
    }

    open fun onScaleChange() {}

    fun addChildView(v: View) {
        // The parent is overwritten without removing the view from an earlier parent's list;
        // adding the same view twice lists it twice, and removeChildView takes out only the first
        // occurrence.
        childViews.add(v)
        v.parent = this
    }

    fun removeChildView(v: View) {
        childViews.remove(v)
        v.parent = null
    }

    private var clickable = false

    fun setClickable(clickable: Boolean) {
        this.clickable = clickable
    }

    open fun onUp(x: Float, y: Float) {
        // Only the first child in list order that reports the point receives it; hidden children
        // and those never made clickable do not match, so without a match the event goes nowhere.
        for (v in childViews) {
            if (v.containsInput(x, y)) {
                v.onUp(x, y)
                break
            }
        }
    }

    open fun onDown(x: Float, y: Float) {
        for (v in childViews) {
            if (v.containsInput(x, y)) {
                v.onDown(x, y)
                break
            }
        }
    }

    open fun forceUp() {
        // Unlike onUp, this reaches every child regardless of position or clickability.
        for (v in childViews) {
            v.forceUp()
        }
    }

    open fun forceDown() {
        for (v in childViews) {
            v.forceDown()
        }
    }

    open fun containsInput(xInput: Float, yInput: Float): Boolean {
        if (!clickable || !visible) return false

        return if (fixedToCamera) {
            bounds.contains(xInput / res.scale, yInput / res.scale)
        } else {
            // The screen point is scaled by zoom and shifted so the screen centre lands on the
            // camera position: screen width 800, zoom 2 and cameraX 500 turn xInput 100 into 100*2
            // + (500 - 400*2) = -100, then divided by res.scale.
            bounds.contains((xInput * render.cameraZoom() + (render.cameraX() - Gdx.graphics.width / 2 * render.cameraZoom())) / res.scale, (yInput * render.cameraZoom() + (render.cameraY() - Gdx.graphics.height / 2 * render.cameraZoom())) / res.scale)
        }
    }

    /**
     * Offset of the input point from the view's left edge, using the same mapping as
     * containsInput; -1 is returned as a sentinel when the view is not clickable or hidden.
     */
    fun getLocalX(xInput: Float): Float {
        if (!clickable || !visible) {
            return -1f
        }

        return if (fixedToCamera) {
            xInput / res.scale - bounds.x
        } else {
            (xInput * render.cameraZoom() + (render.cameraX() - Gdx.graphics.width / 2 * render.cameraZoom())) / res.scale - bounds.x
        }
    }

    fun getLocalY(yInput: Float): Float {
        if (!clickable || !visible) {
            return -1f
        }

        return if (fixedToCamera) {
            yInput / res.scale - bounds.y
        } else {
            (yInput * render.cameraZoom() + (render.cameraY() - Gdx.graphics.height / 2 * render.cameraZoom())) / res.scale - bounds.y
        }
    }

    open fun onSetZoom(zoom: Boolean) {}

    /**
     * Starts true so a view updates and draws before its first bounds check.
     */
    var inCamBounds = true
        private set
    var inProximityBounds = false
        private set

    private var alphaValue = 1f

    private val tempRectangle = Rectangle()

    // Visible camera area, widened by a zoom-dependent margin on every side
    fun calcInCameraBounds() {
        // Forcing takes precedence over every other rule, including fixedToCamera.
        if (forceInCamBounds) {
            inCamBounds = true
            return
        }
        // Views fixed to the camera keep whatever value the flag already has.
        if (fixedToCamera) {
            return
        }

        val s = 2f
        // With s = 2 the margin is res.width * zoom / 4 per side, and the height margin also comes
        // from res.width: res.width 800 at zoom 1 gives a 200 margin, a rectangle 1200 wide and
        // res.height + 400 high.
        val xOffset = -(res.width * (render.cameraZoom() * s) / 8)
        val yOffset = -(res.width * (render.cameraZoom() * s) / 8)

        tempRectangle.set(xOffset + (render.cameraX() - Gdx.graphics.width / 2) / res.scale, yOffset + (render.cameraY() - Gdx.graphics.height / 2) / res.scale, res.width + (res.width * (render.cameraZoom() * s) / 8) * s, res.height + (res.width * (render.cameraZoom() * s) / 8) * s)

        // Entering the camera area clears inProximityBounds; leaving it does not set it, which is
        // left to calcInProximityBounds.
        if (tempRectangle.overlaps(bounds)) {
            inCamBounds = true
            inProximityBounds = false
        } else {
            inCamBounds = false
        }
    }

    fun calcInProximityBounds() {

        if (fixedToCamera) {
            return
        }

        // Recomputing inCamBounds first keeps both flags consistent; proximity only counts for
        // views outside the camera area.
        calcInCameraBounds()

        if (inCamBounds) {
            inProximityBounds = false
            return
        }

        val s = 2f
        // Here the margin is res.width * zoom per side: at res.width 800 and zoom 1 the rectangle
        // starts 800 left of the camera edge and is 2400 wide.
        val xOffset = -(res.width * (render.cameraZoom() * s) / s)
        val yOffset = -(res.width * (render.cameraZoom() * s) / s)

        tempRectangle.set(xOffset + (render.cameraX() - Gdx.graphics.width / 2) / res.scale, yOffset + (render.cameraY() - Gdx.graphics.height / 2) / res.scale, res.width + (res.width * (render.cameraZoom() * s) / s) * s, res.height + (res.width * (render.cameraZoom() * s) / s) * s)

        if (tempRectangle.overlaps(bounds)) {
            inProximityBounds = true
        } else {
            inProximityBounds = false
        }
    }

    var parent: View? = null

    var onShowAnimation: Animation? = null
    var mainAnimation: Animation? = null
    var onHideAnimation: Animation? = null
    val secondaryAnimations = ArrayList<Animation>()

    var visible = true
        set(visible) {
            if (visible == field) {
                return
            }

            // Stopping first lets a view hidden mid show-animation, or shown mid hide-animation,
            // start cleanly; this also stops every descendant's animations.
            stopAllAnimations()

            if (visible) {
                // The animations start before field changes, so during onStart the view still
                // reports its old visibility.
                onShowAnimation?.onStart()

                mainAnimation?.onStart()
            } else {
                onHideAnimation?.onStart()
            }

            field = visible

            for (v in childViews) {
                // Each child runs its own setter and starts its own show or hide animation; a
                // child already in the new state is left alone by the early return.
                v.visible = field
            }
        }

    val childViews = ArrayList<View>()

    private var forceInCamBounds = false
    /**
     * When true, bounds are in screen space and culling is skipped; when false, input and camera
     * checks convert through the camera position and zoom.
     */
    var fixedToCamera = true

    open fun setPos(x: Float, y: Float) {
        // x, y, centerX, centerY, setCenter and the setBy helpers all end here, so overriding this
        // catches every move.
        bounds.setPosition(x, y)
    }

    var x: Float
        get() = bounds.x
        set(x) = setPos(x, y)

    val x1: Float get() = bounds.x + bounds.width

    var y: Float
        get() = bounds.y
        set(y) = setPos(x, y)

    val y1: Float get() = bounds.y + bounds.height

    open fun setSize(width: Float, height: Float) {
        bounds.setSize(width, height)
    }

    /**
     * Writes bounds directly, so an override of setSize is not called; height behaves the same.
     */
    var width: Float
        get() = bounds.width
        set(w) {
            bounds.setWidth(w)
        }

    var height: Float
        get() = bounds.height
        set(h) {
            bounds.setHeight(h)
        }

    fun getHalfWidth(): Float = bounds.width / 2

    fun getHalfHeight(): Float = bounds.height / 2

    /**
     * Setting keeps the current width: centerX 100 with width 40 places x at 80.
     */
    var centerX: Float
        get() = bounds.x + bounds.width / 2
        set(x) = setPos(x - bounds.width / 2, y)

    var centerY: Float
        get() = bounds.y + bounds.height / 2
        set(y) = setPos(x, y - bounds.height / 2)

    fun setCenter(x: Float, y: Float) {
        setPos(x - bounds.width / 2, y - bounds.height / 2)
    }

    fun setXBy(dx: Float) {
        setPos(x + dx, y)
    }

    fun setYBy(dy: Float) {
        setPos(x, y + dy)
    }

    fun setPosBy(dx: Float, dy: Float) {
        setPos(dx + x, dy + y)
    }

    fun setAlphaBy(delta: Float) {
        setAlpha(alpha + delta)
    }

    // Snaps to fully opaque or fully transparent when close enough
    open fun setAlpha(a: Float) {
        // Snapping only applies in the direction of travel: from 0.9, setting 0.97 gives 1, but
        // from 1, setting 0.97 stays 0.97.
        if (a > alphaValue && MathUtils.isEqual(a, 1f, 0.05f)) {
            alphaValue = 1f
        } else if (a < alphaValue && MathUtils.isEqual(a, 0f, 0.05f)) {
            alphaValue = 0f
        } else {
            alphaValue = a
        }
    }

    val alpha: Float get() = alphaValue

    fun setCenterScreen() {
        setPos(res.width / 2f - width / 2f, res.height / 2f - height / 2f)
    }

    fun hasAlpha(): Boolean {
        // Any value other than exactly 1 counts, so the snapping in setAlpha decides whether a
        // near-opaque view reports alpha.
        return alphaValue != 1f
    }

    /**
     * Re-applies the current position through setPos so an overriding subclass can recompute what
     * it derives from it.
     */
    fun resetPos() {
        setPos(x, y)
    }

    @Deprecated("use forceHide")
    fun forceSetVisible(visible: Boolean) {
        if (this.visible == visible) {
            return
        }

        this.visible = visible
    }

    /**
     * Subtracts the camera's left edge in resolution units to give a screen-relative position;
     * zoom is not applied here.
     */
    fun getFixedCameraX(): Float {
        return if (fixedToCamera) {
            x
        } else {
            x - (render.cameraX() - Gdx.graphics.width / 2) / res.scale
        }
    }

    fun getFixedCameraY(): Float {
        return if (fixedToCamera) {
            y
        } else {
            y - (render.cameraY() - Gdx.graphics.height / 2) / res.scale
        }
    }

    fun getFixedCameraCenterX(): Float {
        return if (fixedToCamera) {
            centerX
        } else {
            getFixedCameraX() + width / 2
        }
    }

    fun getFixedCameraCenterY(): Float {
        return if (fixedToCamera) {
            centerY
        } else {
            getFixedCameraY() + height / 2
        }
    }

    fun stopAllAnimations() {
        onShowAnimation?.stop()
        onHideAnimation?.stop()

        mainAnimation?.stop()

        for (animation in secondaryAnimations) {
            animation.stop()
        }

        // Recurses through the whole child tree.
        for (v in childViews) {
            v.stopAllAnimations()
        }
    }

    /**
     * The setter has just started onHideAnimation, and the following stopAllAnimations call stops
     * it again at once.
     */
    fun forceHide() {
        visible = false
        stopAllAnimations()
    }

    /**
     * Setting false also clears inCamBounds immediately, so the view stops updating and drawing
     * until a later calcInCameraBounds finds it in view.
     */
    fun forceSetInCamBounds(force: Boolean) {
        forceInCamBounds = force
        inCamBounds = forceInCamBounds
    }

}
