/*
 * Asks the player to rate the game in a centered panel with a question and two buttons. Either
 * button records the answer through parent.save.settings.onAskedRating, with true for rate and
 * false for no thanks. It then calls parent.nullLayout with this layout's layer; rate also calls
 * parent.net.rate before that. Layout is computed once in init, and updateLayout is empty.
 */
package com.jalvavio.reversi.screen.layout.dialog

import com.jalvavio.pyramidengine.render.layout.Layout
import com.jalvavio.pyramidengine.render.view.util.OnClickListener
import com.jalvavio.reversi.screen.MainScreen

class RatingDialogLayout(layer: Int, val parent: MainScreen) : Layout(layer, parent) {

    private val closeButton = viewBuilder.buildIconButtonView("button_menu_sm_close")
    private val noThanksButton = viewBuilder.buildIconButtonView("button_menu_sm_back")
    private val rateButton = viewBuilder.buildIconButtonView("button_menu_sm_rate")

    private val dialogBg = viewBuilder.buildImageView("bg_pause")
    private val string = viewBuilder.buildTextView("", false)

    override fun updateLayout() {}

    /**
     * Returns true whatever super returns.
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
        dialogBg.setCenterScreen()

        rateButton.setContent("rate_0")

        noThanksButton.setTextX(48f)

        noThanksButton.setContent("rate_1")

        noThanksButton.setOnClickListener(object : OnClickListener {
            override fun onClick() {
                // The answer is recorded before nullLayout is called for this layout's own layer.
                parent.save.settings.onAskedRating(false)
                parent.nullLayout(layer)
            }
        })

        rateButton.setOnClickListener(object : OnClickListener {
            override fun onClick() {
                parent.save.settings.onAskedRating(true)
                parent.net.rate()
                parent.nullLayout(layer)
            }
        })

        noThanksButton.setPos(dialogBg.x + 8f, dialogBg.y + 7f)
        rateButton.setPos(dialogBg.x + 8f, noThanksButton.y1 + 7f)
        closeButton.setPos(dialogBg.x1 - closeButton.width - 8f, rateButton.y1 +7f)

        string.centerX = dialogBg.centerX
        string.centerY = closeButton.centerY
        // The wrap width leaves 8 units per side: a 300-wide panel gives 284.
        string.wrapStringByChars(dialogBg.width.toInt() - 16)
        string.setContent(parent.base.string.getString("rate_q"), false)
        string.wrapStringByChars(dialogBg.width.toInt() - 16)

        // Centering is redone after the text is set and wrapped, so it uses the final text instead
        // of the empty initial string.
        string.centerX = dialogBg.centerX
        string.centerY = closeButton.centerY

        addView(dialogBg)
        addView(string)
        addView(noThanksButton)
        addView(rateButton)
    }
}
