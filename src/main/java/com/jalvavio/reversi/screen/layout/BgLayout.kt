/*
 * Background layer holding one centred image built from "bg0"; its per-frame update does nothing,
 * so the image stays put.
 */
package com.jalvavio.reversi.screen.layout

import com.jalvavio.pyramidengine.render.layout.Layout
import com.jalvavio.reversi.screen.MainScreen

class BgLayout(layer: Int, val parent: MainScreen): Layout(layer, parent){
    
    private val bg = viewBuilder.buildImageView("bg0")
    
    init {
        bg.setCenterScreen()
        addView(bg)
    }
    
    
    override fun updateLayout() {
    
    }
}
