/*
 * Shows the in-game pause dialog: a dim full-screen backdrop, a centered panel, a title and three
 * buttons. The buttons call MainScreen to close the dialog, leave the game or start a rematch.
 * Views are fields that init lays out once from the panel's bounds and then adds; updateLayout is
 * empty, so the arrangement stays fixed.
 */
package com.jalvavio.reversi.screen.layout.dialog

import com.jalvavio.pyramidengine.render.layout.Layout
import com.jalvavio.pyramidengine.render.view.util.FadeAnimation
import com.jalvavio.pyramidengine.render.view.util.OnClickListener
import com.jalvavio.reversi.screen.MainScreen

class PauseGameLayout(layer: Int, val parent: MainScreen) : Layout(layer, parent) {

    private val closeButton = viewBuilder.buildIconButtonView("button_menu_sm_close")
    private val returnButton = viewBuilder.buildIconButtonView("button_menu_sm_back")
    private val rematchButton = viewBuilder.buildIconButtonView("button_menu_sm_reset")

    private val bg = viewBuilder.buildImageView("pixel")
    private val dialogBg = viewBuilder.buildImageView("bg_pause")
    private val string = viewBuilder.buildTextView("paused_h")

    override fun updateLayout() {}

    /**
     * Each touch phase is forwarded to super, and the result of super is discarded in favour of
     * true.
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

    init {
        bg.setColor(33f / 255f, 33f / 255f, 33f / 255f)
        bg.setSize(res.width, res.height)
        // The backdrop covers the whole resolution from the origin, and both its show and hide
        // fades get the same alphaHigh of 0.5.
        bg.setPos(0f, 0f)
        (bg.onShowAnimation as FadeAnimation).alphaHigh = 0.5f
        (bg.onHideAnimation as FadeAnimation).alphaHigh = 0.5f

        dialogBg.setCenterScreen()

        // Unlike the title, these labels are given as keys rather than resolved text.
        returnButton.setContent("paused_1")
        rematchButton.setContent("paused_0")

        closeButton.setOnClickListener(object : OnClickListener{
            override fun onClick() {
                parent.closePauseGameDialog()
            }
        })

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

        // Buttons stack down from the panel's corner with an 8-unit left margin and a 7-unit gap
        // between each.
        returnButton.setPos(dialogBg.x + 8f, dialogBg.y + 7f)
        rematchButton.setPos(dialogBg.x + 8f, returnButton.y1 + 7f)
        // Close sits at the panel's right edge minus its own width and 8 units. It must be placed
        // before the title, whose center is taken from it.
        closeButton.setPos(dialogBg.x1 - closeButton.width - 8f, rematchButton.y1 +7f)

        returnButton.setTextX(50f)
        rematchButton.setTextX(50f)

        // Centers the title halfway between the panel's left edge and the close button, level with
        // the button.
        string.centerX = dialogBg.x + (closeButton.x - dialogBg.x) / 2
        string.centerY = closeButton.centerY

        addView(bg)
        addView(dialogBg)
        addView(string)
        addView(closeButton)
        addView(returnButton)
        addView(rematchButton)
    }
}
