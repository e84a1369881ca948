/*
 * Post-game dialog drawn on "bg_pause", with a result message and two stacked buttons. The return
 * button calls parent.leaveGame and the rematch button calls parent.rematch. set() fills in the
 * message, and onShow hides rematch whenever parent.canRematch() is false. Touches are reported as
 * handled wherever they land.
 */
package com.jalvavio.reversi.screen.layout.dialog

import com.jalvavio.pyramidengine.render.layout.Layout
import com.jalvavio.pyramidengine.render.view.util.OnClickListener
import com.jalvavio.reversi.screen.MainScreen

class GameFinishDialogLayout(layer: Int, val parent: MainScreen): Layout(layer, parent){

    private val closeButton = viewBuilder.buildIconButtonView("button_menu_sm_close")
    private val returnButton = viewBuilder.buildIconButtonView("button_menu_sm_back")
    private val rematchButton = viewBuilder.buildIconButtonView("button_menu_sm_reset")
    
    private val dialogBg = viewBuilder.buildImageView("bg_pause")
    private val string = viewBuilder.buildTextView("", false)
    
    init {
        
        dialogBg.setCenterScreen()


        returnButton.setContent("paused_1")
        rematchButton.setContent("paused_0")
        
        returnButton.setOnClickListener(object : OnClickListener{
            override fun onClick() {
                parent.leaveGame()
            }
        })

        rematchButton.setOnClickListener(object : OnClickListener{
            override fun onClick() {
                parent.rematch()
            }
        })

        // The buttons stack up from the dialog's lower left corner: return sits 8 in and 7 up, and
        // rematch sits 7 above return's top edge (y1). closeButton is right-aligned 8 inside the
        // dialog, 7 above rematch, and serves as the vertical anchor for the message.
        returnButton.setPos(dialogBg.x + 8f, dialogBg.y + 7f)
        rematchButton.setPos(dialogBg.x + 8f, returnButton.y1 + 7f)
        closeButton.setPos(dialogBg.x1 - closeButton.width - 8f, rematchButton.y1 + 7f)
        
        returnButton.setTextX(60f)
        rematchButton.setTextX(60f)

        string.centerX = dialogBg.centerX
        string.centerY = closeButton.centerY
        // The wrap argument is the dialog width minus an 8 margin on each side. For example, a
        // width of 300 gives 284.
        string.wrapStringByChars(dialogBg.width.toInt() - 8 - 8)

        addView(dialogBg)
        addView(string)
        addView(returnButton)
        addView(rematchButton)
    }


    override fun onShow() {
        super.onShow()
        // This class never sets the rematch button back to visible, so after one hidden showing it
        // stays hidden until other code restores it.
        if(!parent.canRematch()){
            rematchButton.visible = false
            rematchButton.stopAllAnimations()
        }
    }
    

    /**
     * A draw gives "vic_0". Local multiplayer shows the winner's name between "vic_3_prefix" and
     * "vic_3". Online, a win gives "vic_4" and a loss gives "vic_5", without a name.
     */
    fun set(playerWins: Boolean, winnerName: String, gameState: Int, draw: Boolean){
        
        if(draw)
            string.setContent(parent.base.string.getString("vic_0"), false)
        else
        if(gameState == MainScreen.GAME_LOCAL_MP)
            string.setContent(parent.base.string.getString("vic_3_prefix") + winnerName + " " + parent.base.string.getString("vic_3"), false)
        else{
            if(playerWins)
                string.setContent(parent.base.string.getString("vic_4"), false)
            else
                string.setContent(parent.base.string.getString("vic_5"), false)

        }
        // The new text changes its size, so it is re-wrapped and then re-centred on the dialog and
        // the close button's height.
        string.wrapStringByChars(dialogBg.width.toInt() - 8 - 8)
        string.centerX = dialogBg.centerX
        string.centerY = closeButton.centerY
    }

    /**
     * All three touch handlers return true whatever the position, so touches outside dialogBg are
     * also reported as handled.
     */
    override fun onTouchDown(x: Float, y: Float): Boolean {
        super.onTouchDown(x, y)
        return true
    }

    override fun onTouchDragged(x: Float, y: Float): Boolean {
        super.onTouchDragged(x, y)
        return true
    }

    override fun onTouchUp(x: Float, y: Float): Boolean {
        super.onTouchUp(x, y)
        return true
    }

    override fun updateLayout() {
    
    }
}
