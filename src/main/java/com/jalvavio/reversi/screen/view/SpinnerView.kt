/*
 * Declares a view built from a renderer and view builder whose draw override renders nothing,
 * leaving it blank on screen.
 */
package com.jalvavio.reversi.screen.view

import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.jalvavio.pyramidengine.Resolution
import com.jalvavio.pyramidengine.render.renderer.Renderer
import com.jalvavio.pyramidengine.render.view.View
import com.jalvavio.pyramidengine.render.view.ViewBuilder

class SpinnerView(res: Resolution, render: Renderer, vb : ViewBuilder) : View(res, render){

    override fun draw(batch: SpriteBatch){
    }
}
