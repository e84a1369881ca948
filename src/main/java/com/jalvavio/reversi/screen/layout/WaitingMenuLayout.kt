/*
 * Shows a centred "Waiting" label with a one-character spinner at a third of the screen height,
 * driven only by update calls.
 */
package com.jalvavio.reversi.screen.layout

import com.jalvavio.pyramidengine.render.layout.Layout
import com.jalvavio.reversi.screen.MainScreen

class WaitingMenuLayout(layer: Int, screen: MainScreen): Layout(layer,screen){
    
    private val text = viewBuilder.buildTextView("Waiting", false)
    private val loadingText = viewBuilder.buildTextView("|", false)
    
    private var counter = 0
    init {
        text.setCenterScreen()
        loadingText.setCenterScreen()
        loadingText.centerY = res.height * 0.33f
        addView(text)
        addView(loadingText)
    }
    
    
    
    /**
     * The counter runs from 1 to 40 and then wraps to 0. "|" is set at 20 and "-" at 40, so each
     * glyph stays for 20 updates.
     */
    override fun updateLayout() {
        counter++
        if(counter == 20){
            loadingText.setContent("|", false)
        }else
        if(counter == 40){
            counter = 0
            loadingText.setContent("-", false)
        }
    }
    
    /**
     * Resets the phase so that every showing starts on "-" with a full 20 updates before the first
     * switch.
     */
    override fun onShow() {
        super.onShow()
        counter = 0
        loadingText.setContent("-", false)
    }
    
    
}
