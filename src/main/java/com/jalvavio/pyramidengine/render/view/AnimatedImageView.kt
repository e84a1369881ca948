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
        val show = onShowAnimation
        val hide = onHideAnimation
        val r = color.r
        val g = color.g
        val b = color.b
        create(asset(), rows, columns, keyFrame / columns, keyFrame % columns)
        onShowAnimation = show
        onHideAnimation = hide
        setColor(r, g, b)
        setAlpha(alpha)
        resetPos()
    }

    override fun create(asset: String) {
        if (asset() != asset) create(asset, rows, columns, keyFrame / columns, keyFrame % columns)
    }
}
