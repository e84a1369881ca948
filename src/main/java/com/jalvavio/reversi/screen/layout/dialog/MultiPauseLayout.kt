/*
 * Builds a pause dialog over the main screen. It has a dark half-transparent backdrop over the
 * whole resolution, a centered panel, a title and three buttons. Their clicks call MainScreen to
 * close the dialog, leave the game, or cancel and leave. Each view is a field that init places
 * once, relative to the centered panel, and then adds; updateLayout is empty, so positions never
 * change afterwards.
 */
package com.jalvavio.reversi.screen.layout.dialog

import com.jalvavio.pyramidengine.render.layout.Layout
import com.jalvavio.pyramidengine.render.view.util.FadeAnimation
import com.jalvavio.pyramidengine.render.view.util.OnClickListener
import com.jalvavio.reversi.screen.MainScreen

class MultiPauseLayout(layer: Int, val parent: MainScreen) : Layout(layer, parent) {

    private val closeButton = viewBuilder.buildIconButtonView("button_menu_sm_close")
    private val menuButton = viewBuilder.buildIconButtonView("button_menu_sm_back")
    private val cancelButton = viewBuilder.buildIconButtonView("button_menu_sm_cancel")

    private val bg = viewBuilder.buildImageView("pixel")
    private val dialogBg = viewBuilder.buildImageView("bg_pause")
    private val string = viewBuilder.buildTextView("paused_h")

    override fun updateLayout() {}

    /**
     * Passes the touch to super but always returns true, whatever super reports.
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
        // 33/255 gives about 0.129 per channel, a dark grey stretched from the origin over the
        // full resolution.
        bg.setColor(33f / 255f, 33f / 255f, 33f / 255f)
        bg.setSize(res.width, res.height)
        bg.setPos(0f, 0f)
        (bg.onShowAnimation as FadeAnimation).alphaHigh = 0.5f
        (bg.onHideAnimation as FadeAnimation).alphaHigh = 0.5f

        // The panel must be centered before the buttons are placed, since their positions are read
        // from its x, y and x1.
        dialogBg.setCenterScreen()

        // Labels are looked up in the parent's string table and the text is passed in directly,
        // not as a key.
        menuButton.setContent(parent.base.string.getString("paused_mp_0"), false)
        cancelButton.setContent(parent.base.string.getString("paused_mp_1"), false)

        closeButton.setOnClickListener(object : OnClickListener{
            override fun onClick() {
                parent.closePauseGameDialog()
            }
        })

        menuButton.setOnClickListener(object : OnClickListener{
            override fun onClick() {
                parent.leaveGame()
            }
        })

        cancelButton.setOnClickListener(object : OnClickListener{
            override fun onClick() {
                parent.cancelAndLeaveGame()
            }
        })

        menuButton.setPos(dialogBg.x + 8f, dialogBg.y + 7f)
        cancelButton.setPos(dialogBg.x + 8f, menuButton.y1 + 7f)
        // With the panel at x 100 and x1 400, a 60-wide close button lands at 400 - 60 - 8 = 332,
        // one 7-unit gap below cancel.
        closeButton.setPos(dialogBg.x1 - closeButton.width - 8f, cancelButton.y1 +7f)

        menuButton.setTextX(50f)
        cancelButton.setTextX(50f)

        // Midpoint between the panel's left edge and the close button: with the numbers above, 100
        // + (332 - 100) / 2 = 216.
        string.centerX = dialogBg.x + (closeButton.x - dialogBg.x) / 2
        string.centerY = closeButton.centerY

        addView(bg)
        addView(dialogBg)
        addView(string)
        addView(closeButton)
        addView(menuButton)
        addView(cancelButton)
    }
}
