/*
 * Draws registered views in six layers through one SpriteBatch per frame, switching between a
 * movable world camera and a fixed UI camera. init must run before render or any camera call,
 * because it creates the lateinit batch and both cameras. Every zoom, translate or position change
 * clamps the world camera into cameraBounds, updates it and asks each layer to recompute which of
 * its views are renderable. Views are added or removed by layer index, which selects an entry of
 * the layers array through the LAYER_* constants.
 */
package com.jalvavio.pyramidengine.render.renderer

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.math.Rectangle
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack
import com.jalvavio.pyramidengine.Base
import com.jalvavio.pyramidengine.Resolution
import com.jalvavio.pyramidengine.render.view.View
import kotlin.math.roundToInt

class Renderer(val res: Resolution) {
    private lateinit var batch: SpriteBatch
    private lateinit var camera: OrthographicCamera
    private lateinit var uiCamera: OrthographicCamera
    private var lastViewId: Long = 0
    var clearMiddle = false

    /**
     * Gray components are 8-bit values divided by 255, so 66 gives about 0.259 for each of red,
     * green and blue.
     */
    val color424242 = Color(66 / 255f, 66 / 255f, 66 / 255f, 1f)
    val color212121 = Color(33 / 255f, 33 / 255f, 33 / 255f, 1f)

    private val bgLayer = Layer(LAYER_BG)
    private val worldLayer = Layer(LAYER_WORLD)
    private val worldSuperLayer = Layer(LAYER_WORLD_SUPER)
    private val uiLayer = Layer(LAYER_UI)
    private val uiMidLayer = Layer(LAYER_UI_MID)
    private val uiSuperLayer = Layer(LAYER_UI_SUPER)
    /**
     * Index in this array equals the LAYER_* value, so layers[LAYER_BG] is bgLayer; addView and
     * removeView depend on this order matching the constants.
     */
    private val layers = arrayOf(
        uiSuperLayer,
        uiMidLayer,
        uiLayer,
        worldSuperLayer,
        worldLayer,
        bgLayer
    )
    val amountOfLayers = layers.size

    /**
     * Limits only where the camera centre may go, so at zoom 1 the view can still extend half a
     * screen past these edges.
     */
    val cameraBounds = Rectangle(0f, 0f, 10000f, 10000f)
    var clearBeginning = true

    fun init() {
        batch = SpriteBatch()

        setBgColor(color424242)

        // The viewport matches the screen size in pixels, so at zoom 1 one world unit is one
        // pixel.
        camera = OrthographicCamera(Gdx.graphics.width.toFloat(), Gdx.graphics.height.toFloat())
        uiCamera = OrthographicCamera(Gdx.graphics.width.toFloat(), Gdx.graphics.height.toFloat())

        // Integer division runs before the conversion, so a width of 801 centres x at 400, placing
        // the world origin near the bottom-left corner.
        camera.position.set((Gdx.graphics.width / 2).toFloat(), (Gdx.graphics.height / 2).toFloat(), 0f)
        uiCamera.position.set(camera.position)

        camera.update()
        uiCamera.update()
    }

    fun render() {
        renderOneBatch()
    }

    private fun renderOneBatch() {
        // With clearBeginning false, the previous frame's pixels stay and are drawn over.
        if (clearBeginning)
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT or GL20.GL_DEPTH_BUFFER_BIT)

        batch.begin()

        // The background uses the UI camera, so it does not move with the world camera; layers are
        // drawn bottom to top, ending with uiSuperLayer.
        batch.projectionMatrix = uiCamera.combined
        bgLayer.render(batch)

        batch.projectionMatrix = camera.combined
        worldLayer.render(batch)
        worldSuperLayer.render(batch)

        batch.projectionMatrix = uiCamera.combined
        uiLayer.render(batch)
        uiMidLayer.render(batch)
        uiSuperLayer.render(batch)
        batch.end()
    }

    fun setZoomCam(amount: Float) {
        camera.zoom = amount
        // Rounds to four decimals: 1.23456 becomes 12345.6, then 12346, then 1.2346.
        camera.zoom = (camera.zoom * 10000f).roundToInt() / 10000f
        camera.update()

        onCamPosChange()
    }

    fun zoomCamBy(amount: Float) {
        camera.zoom += amount
        camera.zoom = (camera.zoom * 10000f).roundToInt() / 10000f
        camera.update()

        onCamPosChange()
    }

    fun translateCam(x: Int, y: Int) {
        // The offset is scaled by zoom so a step keeps the same on-screen distance; at zoom 2, x =
        // 10 moves 20 world units.
        camera.translate(x.toFloat() * camera.zoom, y.toFloat() * camera.zoom)

        onCamPosChange()
    }

    fun setCameraPos(x: Int, y: Int) {
        camera.position.set(x.toFloat(), y.toFloat(), 0f)

        onCamPosChange()
    }

    private fun onCamPosChange() {
        // Each axis is clamped on its own, with the edges themselves allowed.
        if (camera.position.x < cameraBounds.x)
            camera.position.x = cameraBounds.x
        else if (camera.position.x > cameraBounds.x + cameraBounds.width)
            camera.position.x = cameraBounds.x + cameraBounds.width
        if (camera.position.y < cameraBounds.y)
            camera.position.y = cameraBounds.y
        else if (camera.position.y > cameraBounds.y + cameraBounds.height)
            camera.position.y = cameraBounds.y + cameraBounds.height

        camera.update()
        recalcRenderableViews()
    }

    private fun recalcRenderableViews() {
        for (layer in layers)
            layer.recalcRenderableViews(camera, res)
    }

    fun forceRecalcViews() {
        for (layer in layers)
            layer.fullRecalc()
    }

    fun setBgColor(color: Color) { Gdx.gl.glClearColor(color.r, color.g, color.b, 1f) }

    /**
     * Returns the current value and then increments it, so the first id is 0.
     */
    fun getNewId() = lastViewId++
    fun cameraX() = camera.position.x
    fun cameraY() = camera.position.y
    fun cameraZoom() = camera.zoom

    fun addView(v: View, layer: Int) {
        layers[layer].addView(v)
    }
    fun removeView(v: View, layer: Int) {
        layers[layer].removeView(v)
    }
    fun reset() {
        for (layer in layers)
            layer.reset()
    }

    /**
     * As a side effect, this leaves the batch projection matrix set to whichever camera was
     * chosen.
     */
    fun calcScissors(clipBounds: Rectangle, scissors: Rectangle, fixedToCamera: Boolean) {
        if (fixedToCamera) {
            batch.projectionMatrix = uiCamera.combined
            ScissorStack.calculateScissors(uiCamera, batch.transformMatrix, clipBounds, scissors)
        } else {
            batch.projectionMatrix = camera.combined
            ScissorStack.calculateScissors(camera, batch.transformMatrix, clipBounds, scissors)
        }
    }

    fun report() {
        Base.log("renderer report")
        for (layer in layers)
            layer.report()
    }

    companion object {
        /**
         * Each value is an index into layers, so index 0 (uiSuperLayer) is drawn last and index 5
         * (bgLayer) first.
         */
        var LAYER_BG = 5
            private set
        var LAYER_WORLD = 4
            private set
        var LAYER_WORLD_SUPER = 3
            private set
        var LAYER_UI = 2
            private set
        var LAYER_UI_MID = 1
            private set
        val LAYER_UI_SUPER = 0

        /**
         * Measures time in 60 fps frames, so a 1/60 s frame gives 1; the floor keeps the result
         * above zero.
         */
        fun deltaTime() = (Gdx.graphics.deltaTime * 60).coerceAtLeast(0.0000001f)
    }
}
