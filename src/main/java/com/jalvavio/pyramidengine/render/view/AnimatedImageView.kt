package com.jalvavio.pyramidengine.render.view

import com.jalvavio.pyramidengine.Resolution
import com.jalvavio.pyramidengine.io.AssetManager
import com.jalvavio.pyramidengine.render.renderer.Renderer

/**
 * An ImageView that shows one cell of a rows x columns grid cut from one atlas region. Keyframe k
 * is the cell at row k / columns, column k % columns.
 */
open class AnimatedImageView(res: Resolution, render: Renderer, assetManager: AssetManager, asset: String,
                             private val rows: Int, private val columns: Int) : ImageView(res, render, assetManager, asset) {

    private var keyFrame = 0

    init {
        create(asset, rows, columns, 0, 0)
    }

    fun getKeyFrame(): Int = keyFrame

    /**
     * Cuts the new cell and keeps the view's position, tint and fade animations.
     */
    fun setKeyFrame(keyFrame: Int) {
        if (this.keyFrame == keyFrame) return
        this.keyFrame = keyFrame
        val r = color.r
        val g = color.g
        val b = color.b
        cut(asset())
        setColor(r, g, b)
        setAlpha(alpha)
        resetPos()
    }

    override fun create(asset: String) {
        if (asset() != asset) cut(asset)
    }

    /**
     * ImageView.create ends the fade animations, and the hide fade's end leaves the view
     * transparent, so they are set aside while the cell is cut and then put back as they were.
     */
    private fun cut(asset: String) {
        val show = onShowAnimation
        val hide = onHideAnimation
        onShowAnimation = null
        onHideAnimation = null
        create(asset, rows, columns, keyFrame / columns, keyFrame % columns)
        onShowAnimation = show
        onHideAnimation = hide
    }
}
