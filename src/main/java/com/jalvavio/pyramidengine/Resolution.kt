package com.jalvavio.pyramidengine

import com.badlogic.gdx.Gdx

/**
 * The design size in virtual units and the whole-number pixel scale that fits it into the window.
 * Nothing here reads Gdx.graphics before init().
 */
class Resolution(private val designWidth: Float, private val designHeight: Float) {
    var scale = 1
        private set
    var scaleExtra = 0
        private set
    var width = designWidth
        private set
    var height = designHeight
        private set
    var isLandscape = false
        private set

    fun init() {
        val w = Gdx.graphics.width
        val h = Gdx.graphics.height
        scale = maxOf(1, minOf((w / designWidth).toInt(), (h / designHeight).toInt()))
        width = w.toFloat() / scale
        height = h.toFloat() / scale
        isLandscape = w > h
    }
}
