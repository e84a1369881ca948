/*
 * Shows a pulsing "Finding new match.." text above a button whose click calls
 * parent.stopQuickMatchSearch. The pulse runs on the layout's update calls and pauses while the
 * text is hidden.
 */
package com.jalvavio.reversi.screen.layout.dialog

import com.jalvavio.pyramidengine.render.layout.Layout
import com.jalvavio.pyramidengine.render.view.util.OnClickListener
import com.jalvavio.reversi.screen.MainScreen

class FindMatchLayout(layer: Int, val parent: MainScreen): Layout(layer, parent){
    private val button = viewBuilder.buildIconButtonView("button_menu_playmp")
    private val text = viewBuilder.buildTextView("Finding new match..", false)

    init {
        text.setCenterScreen()

        button.setCenterScreen()
        // The button is fixed 272 units below the screen height, and the text is placed from it
        // both here and after each pulse.
        button.y = res.height -272
        
        button.setOnClickListener(object : OnClickListener{
            override fun onClick() {
                parent.stopQuickMatchSearch()
            }
        })
        
        text.y = button.y1 + 44

        addView(button)
        addView(text)
    }

    private var counter = 0
    private var dotProgress = 0

    override fun updateLayout() {
        if(!text.visible)
            return
        counter++
        if(counter % 40 == 0){
            counter = 0
            if(dotProgress == 0) {
                dotProgress++
                text.setContent(text.content.substring(0, text.content.length - 1), false)
            }else{
                dotProgress = 0
                text.setContent(text.content + '.', false)
            }
            
            text.y = button.y - text.height - 8
        }
    }
}
