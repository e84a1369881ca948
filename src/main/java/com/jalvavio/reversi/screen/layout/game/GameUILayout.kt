/*
 * Builds and drives the in-game overlay: a turn message with blinking dots, a score panel with
 * black and white tile counts, player names and optional clocks, a back button that opens the
 * pause dialog, and a debug line. The owning screen pushes game state in through updateUI,
 * updateTime and showTime, while updateLayout runs every frame to blink the dots and refresh the
 * debug text. The name properties update their text views on each assignment, and setFullNames
 * copies them for the turn message, so truncateNames can shorten the panel labels without changing
 * that message. onShow hides the message and clocks and restores the panel's clock-less
 * background.
 */
package com.jalvavio.reversi.screen.layout.game

import com.jalvavio.pyramidengine.io.FontManager
import com.jalvavio.pyramidengine.render.layout.Layout
import com.jalvavio.pyramidengine.render.view.AnimatedImageView
import com.jalvavio.pyramidengine.render.view.IconButtonView
import com.jalvavio.pyramidengine.render.view.ImageView
import com.jalvavio.pyramidengine.render.view.TextView
import com.jalvavio.pyramidengine.render.view.util.OnClickListener
import com.jalvavio.reversi.Main
import com.jalvavio.reversi.game.ReversiGame
import com.jalvavio.reversi.screen.MainScreen

class GameUILayout(layer: Int, private val parent: MainScreen) : Layout(layer, parent) {

    private val turn: TextView
    private val returnButton: IconButtonView
    private val scoreBg: ImageView
    private val name1: TextView
    private val name2: TextView
    private val score1Text: TextView
    private val score2Text: TextView
    private val score1: AnimatedImageView
    private val score2: AnimatedImageView
    private var time1: TextView
    private var time2: TextView
    private val debug: TextView


    /**
     * Together with counter, this drives the dot blinking in updateLayout; updateUI resets both
     * whenever the turn message changes.
     */
    private var dotProgress = 0
    private var counter = 0

    /**
     * Counts updateLayout calls between debug refreshes, which happen every 60 calls.
     */
    private var debugCounter = 0

    /**
     * The initial value is stored without running the setter; each later assignment rewrites name1
     * and places it relative to score1's position at that moment.
     */
    var blackName: String = "Black"
        set(value){
            name1.setContent(value, false)
            name1.setPos(score1.x+18f, score1.y+6f)
            field = value
        }

    var whiteName: String = "White"
        set(value){
            name2.setContent(value, false)
            name2.setPos(score2.x+18f, score2.y+6f)
            field = value
        }


    /**
     * The turn message reads these copies, so it keeps the untruncated names after truncateNames
     * shortens the panel labels.
     */
    private var fullWhiteName: String = ""
    private var fullBlackName: String = ""

    /**
     * Turn message text without trailing dots; updateLayout appends one or two dots to it.
     */
    private var content: String

    init {
        turn = viewBuilder.buildTextView(parent.base.string.getString("gameui_server") + "..", false)
        returnButton = viewBuilder.buildIconButtonView("button_back")
        scoreBg = viewBuilder.buildImageView("score_bg")
        name1 = viewBuilder.buildTextView("White", false)
        name2 = viewBuilder.buildTextView("Black", false)
        score1Text = viewBuilder.buildTextView("", false)
        score2Text = viewBuilder.buildTextView(FontManager.SIZE_SMALL, "0", false)
        score1 = viewBuilder.buildAnimatedImageView("tile_flip",1,17)
        score2 = viewBuilder.buildAnimatedImageView("tile_flip",1,17)
        time1 = viewBuilder.buildTextView("0", false)
        time2 = viewBuilder.buildTextView("0", false)
        debug = viewBuilder.buildTextView("", false)

        returnButton.setPos(res.width - returnButton.width - 8, res.height - returnButton.height - 8)
        returnButton.setOnClickListener(object : OnClickListener{
            override fun onClick() {
                parent.pauseGameDialog()
            }
        })

        // Assigning through the setters fills name1 and name2 from string resources; setFullNames
        // follows so the turn message uses the same names.
        blackName = parent.base.string.getString("sp_0")
        whiteName = parent.base.string.getString("sp_1")
        setFullNames()

        scoreBg.setPos(8f,res.height - scoreBg.height - 8)

        score1.setKeyFrame(16)
        score1.x = 14f
        score1.y = res.height - 30
        score2.x = 14f
        score2.y = score1.y - 21

        scoreBg.x = 4f
        score1.x = 10f
        score2.x = 10f

        time1.y = res.height - 89 - 194 - time1.height - 8
        time1.x = 4f + (res.width - 186) / 2
        time2.y = time1.y
        time2.x = res.width - (res.width - 186) / 2 - time2.width - 4

        // Final clock positions are relative to the score panel: both 125 px in, with black's
        // clock (time1) 21 px further along y than white's.
        time1.y = scoreBg.y + 33
        time2.y = scoreBg.y + 12
        time1.x = scoreBg.x + 125
        time2.x = scoreBg.x + 125

        addView(scoreBg)
        addView(score1)
        addView(score2)
        addView(turn)
        addView(name1)
        addView(name2)
        addView(returnButton)
        addView(score1Text)
        addView(score2Text)
        addView(time1)
        addView(time2)
        // The debug view is added only when Main.DEBUG is set; setDebug still updates it
        // otherwise.
        if(Main.DEBUG) {
            addView(debug)
        }

        content = ""
    }

    override fun onShow() {
        super.onShow()
        turn.visible = false
        turn.stopAllAnimations()
        time1.forceHide()
        time2.forceHide()
        // showTime swaps in a background with room for clocks; this restores the plain one and
        // re-places it, because the y is derived from the asset's height.
        if(scoreBg.asset() != "score_bg"){
            scoreBg.forceSetVisible(false)
            scoreBg.create("score_bg")
            scoreBg.setPos(4f, res.height - scoreBg.height - 8)
            scoreBg.visible = false
            scoreBg.visible = true
        }
    }

    fun setDebug(string: String){
        debug.setContent(string, false)
        debug.setPos(2f,res.height - debug.height - 2)
    }

    override fun updateLayout() {
        if(turn.visible) {
            counter++

            if (counter % 40 == 0) {
                counter = 0
                if (dotProgress == 0) {
                    dotProgress++
                    turn.setContent(content + ".", false)

                } else {
                    dotProgress = 0;
                    turn.setContent(content + "..", false)
                }

                turn.y = returnButton.y - turn.height - 11
            }
        }

        if(Main.DEBUG) {
            debugCounter++
            if (debugCounter >= 60) {
                debugCounter = 0
                // Shows whether the other player is connected and the seconds since last contact,
                // separated by '|'.
                setDebug("${parent.net.isOtherPlayerConnected()}|${parent.net.secondsSincePlayerContact()}s")
            }
        }
    }

    /**
     * Formats seconds as m:ss, e.g. 125 gives 2:05 and 60 gives 1:00; zero or negative gives 0:00.
     * white selects time2, otherwise time1. When the minute count is exactly 1 (60 to 119 s), x is
     * reset and then nudged 1 px right.
     */
    fun updateTime(white: Boolean, time: Int){
        var s = ""
        val seconds = time % 60
        if(time > 0) {
            s = "" + (time/60) + ":" + (if (seconds < 10) "0" + seconds else seconds)
        }else{
            s = "0:00"
        }
        if(white){
            time2.setContent(s, false)
            time2.x = scoreBg.x + 125
            if (time / 60 == 1){
                time2.setXBy(1f)
            }
        }else{
            time1.setContent(s, false)
            time1.x = scoreBg.x + 125
            if (time / 60 == 1){
                time1.setXBy(1f)
            }
        }
    }

    /**
     * Shows both clocks and, on the first call after onShow, swaps to the clock background and
     * shortens both names to 92 px.
     */
    fun showTime(){
        time2.visible = true
        time1.visible = true
        if(scoreBg.asset() != "score_bg_wtime"){
            scoreBg.forceSetVisible(false)
            scoreBg.create("score_bg_wtime")
            scoreBg.setPos(4f, res.height - scoreBg.height - 8)
            scoreBg.visible = false
            scoreBg.visible = true
            truncateNames(92)
        }
    }

    /**
     * blacks are drawn over score1 and whites over score2, each centred on its tile with a 1 px
     * left offset.
     */
    fun updateUI(state: Int, whites: Int, blacks: Int, playerTurn: Boolean, playerIsWhite: Boolean){
        score1Text.setContent(blacks.toString(), false)
        score2Text.setContent(whites.toString(), false)
        score1Text.x = score1.x + 5
        score1Text.y = score1.y + 7
        score2Text.x = score2.x + 5
        score2Text.y = score2.y + 7

        score1Text.centerX = score1.centerX-1
        score2Text.centerX = score2.centerX-1

        if(!playerTurn) { //not the player's turn, so show whose turn it is
            parent.log("updateUI state: " + state + " whitename " + fullWhiteName + " blackname " + fullBlackName )
            // In a turn state the message names the opponent: a white player sees fullBlackName, a
            // black player fullWhiteName; any other state hides it.
            if (state == ReversiGame.GAME_STATE_WHITETURN || state == ReversiGame.GAME_STATE_BLACKTURN) {
                if (playerIsWhite) {
                    turn.setContent(parent.base.string.getString("gameui_turn_prefix") + " " + fullBlackName + parent.base.string.getString("gameui_turn"), false)
                } else {
                    turn.setContent(parent.base.string.getString("gameui_turn_prefix") + " " + fullWhiteName + parent.base.string.getString("gameui_turn"), false)
                }
            }
            else {
                turn.visible = false
            }
            // Resetting the counters and capturing the dot-free text in content makes updateLayout
            // blink from a fresh start with two dots.
            counter = 0
            dotProgress = 0
            content = turn.content
            turn.setContent(content + "..", false)
            // The message is shown only when its text has more than one character and state is
            // below 2.
            if(turn.content.length > 1 && state < 2) {
                turn.visible = true
            }
        }else{
            turn.visible = false

        }
        // Recentred and placed 11 px beyond the back button after every update, since the text
        // size may have changed.
        turn.setCenterScreen()
        turn.y = returnButton.y - turn.height - 11



    }

    /**
     * Drops one character at a time until the label's pixel width fits limitPix; the setter
     * re-renders the view, so width is re-measured each pass. If anything was dropped, one extra
     * character goes too. The full-name copies are left unchanged.
     */
    private fun truncateNames(limitPix: Int){
        var changed = false
        while(name1.width > limitPix){
            changed = true
            blackName = blackName.substring(0, blackName.length - 1)
        }
        if(changed)blackName = blackName.substring(0, blackName.length - 1)
        changed = false
        while(name2.width > limitPix){
            changed = true
            whiteName = whiteName.substring(0, whiteName.length - 1)
        }
        if(changed)whiteName = whiteName.substring(0, whiteName.length - 1)
    }

    /**
     * Call after assigning blackName or whiteName so the turn message uses the new names; calling
     * it after truncateNames would copy the shortened ones.
     */
    fun setFullNames(){
        fullWhiteName = whiteName
        fullBlackName = blackName
    }
}
