/*
 * Modal dialog with two modes. INV offers an incoming invitation, and OPPONENTTURN offers to
 * continue a match using a stored previous move and board state. The set overloads pick the mode,
 * store the data and relabel the dialog through setDialog. The accept and decline clicks read
 * state at click time to choose which parent method to call, and the close button always calls
 * parent.closeInvDialog. Showing the dialog plays the "invite" sound, and every touch is reported
 * as handled.
 */
package com.jalvavio.reversi.screen.layout.dialog

import com.badlogic.gdx.utils.Align
import com.jalvavio.pyramidengine.render.layout.Layout
import com.jalvavio.pyramidengine.render.view.util.FadeAnimation
import com.jalvavio.pyramidengine.render.view.util.OnClickListener
import com.jalvavio.reversi.screen.MainScreen

class GameInviteLayout(layer: Int, val parent: MainScreen): Layout(layer, parent){

    /**
     * Mode values kept in state; only these two are compared anywhere in the class.
     */
    companion object {
        val INV = 0
        val OPPONENTTURN = 1
    }

    /**
     * Used only by the OPPONENTTURN accept path. set(name) leaves this and boardState untouched,
     * so they keep the last continue-request's values.
     */
    private var previousMove = 0
    private val closeButton = viewBuilder.buildIconButtonView(
            "button_menu_sm_close")
    private val declineButton = viewBuilder.buildIconButtonView(
            "button_menu_sm_cancel")
    private val acceptButton = viewBuilder.buildIconButtonView(
            "button_menu_sm_reset")

    private val bg = viewBuilder.buildImageView("pixel")
    private val dialogBg = viewBuilder.buildImageView("bg_inv")
    private val string = viewBuilder.buildTextView("inv_header")
    private val string2 = viewBuilder.buildTextView("", false)
    
    /**
     * Starts as INV, so a click before any set() call takes the invitation path.
     */
    private var state: Int = INV
    private var boardState = ""

    init {
        // The same dimmed full-screen backdrop as the other overlays, with a fade capped at alpha
        // 0.5.
        bg.setColor(33f / 255f, 33f / 255f, 33f / 255f)
        bg.setSize(res.width, res.height)
        bg.setPos(0f, 0f)
        (bg.onShowAnimation as FadeAnimation).alphaHigh = 0.5f
        (bg.onHideAnimation as FadeAnimation).alphaHigh = 0.5f
        
        dialogBg.setCenterScreen()
        
        declineButton.setContent("inv_1")
        acceptButton.setContent("inv_0")
        
        closeButton.setOnClickListener(object : OnClickListener {
            override fun onClick() {
                parent.closeInvDialog()
            }
        })

        // In INV mode this declines the invitation; in OPPONENTTURN it calls parent.declineJoin.
        declineButton.setOnClickListener(object : OnClickListener {
            override fun onClick() {
                if(state == INV)
                    parent.declineInvite()
                else
                    parent.declineJoin()
            }
        })

        // In OPPONENTTURN mode, the move and board saved by the three-argument set() are passed to
        // parent.acceptJoin.
        acceptButton.setOnClickListener(object : OnClickListener {
            override fun onClick() {
                
                if(state == INV)
                    parent.acceptInvite()
                else
                    parent.acceptJoin(previousMove, boardState)
            }
        })

        declineButton.setPos(dialogBg.x + 8f, dialogBg.y + 7f)
        acceptButton.setPos(dialogBg.x + 8f, declineButton.y1 + 7f)
        // The close button sits 8 in from the dialog's right and top edges (x1, y1), measured
        // against its own width and height.
        closeButton.setPos(dialogBg.x1 - closeButton.width - 8f, dialogBg.y1 - closeButton.height - 8f)

        declineButton.setTextX(60f)
        acceptButton.setTextX(60f)

        // The header is centred between the dialog's left edge and the close button. For example,
        // dialog x 100 and close x 400 give centerX 250.
        string.centerX = dialogBg.x + ((closeButton.x - dialogBg.x)/2)
        string.centerY = closeButton.centerY

        // The wrap width is the dialog width minus 16 (8 each side). The body text starts 8 in and
        // 18 above the accept button's top edge.
        string2.wrapStringByChars(dialogBg.width.toInt() - 8 - 8)
        string2.setAlignment(Align.center)
        string2.x = dialogBg.x + 8f
        string2.y = acceptButton.y1 + 18f

        addView(bg)
        addView(dialogBg)
        addView(string)
        addView(closeButton)
        addView(declineButton)
        addView(acceptButton)
        addView(string2)
    }

    override fun onShow() {
        super.onShow()
        parent.base.sound.playSound("invite")
    }


    fun set(name: String) {
        state = INV
        setDialog(name)
    }
    
    /**
     * Saves the move and board before setDialog, so the accept button forwards the data from this
     * call.
     */
    fun set(name: String, previousMove: Int, boardState: String){
        state = OPPONENTTURN
        this.previousMove = previousMove
        this.boardState = boardState
        setDialog(name)
    }
    
    /**
     * Chooses the body suffix and button labels by state: "inv_*" keys for INV and "continue_*"
     * keys otherwise. The text offset, wrap, alignment and position are then reapplied as in init,
     * because the content has just changed.
     */
    private fun setDialog(name: String){
        
        if(state == INV) {
            string2.setContent(name + " " + parent.base.string.getString("inv_name"), false)
            declineButton.setContent("inv_1")
            acceptButton.setContent("inv_0")
        }else{
            string2.setContent(name + " " + parent.base.string.getString("continue_name"), false)
            declineButton.setContent("continue_1")
            acceptButton.setContent("continue_0")
        }
        
        declineButton.setTextX(60f)
        acceptButton.setTextX(60f)
        
        string2.wrapStringByChars(dialogBg.width.toInt() - 8 - 8)
        string2.setAlignment(Align.center)
        string2.x = dialogBg.x + 8f
        string2.y = acceptButton.y1 + 18f
    }

    /**
     * The touch handlers return true for any position, so presses outside dialogBg are also
     * reported as handled.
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
