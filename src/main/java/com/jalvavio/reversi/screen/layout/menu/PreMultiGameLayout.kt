/*
 * Builds the multiplayer lobby: colour buttons with a moving highlight, a time-limit checkbox,
 * play and cancel buttons, and a waiting row of two flipping tiles around a message. Play sends
 * the chosen colour and time-limit flag to the parent screen. onFakeTurnSuccess then locks those
 * choices and shows the waiting row with the opponent's name, and updateLayout animates that row
 * each update while it is visible. onShow undoes the lock and hides the row, so each showing
 * starts with choices open. When Main.DEBUG is set, a corner text shows the connection state once
 * every 60 updates.
 */
package com.jalvavio.reversi.screen.layout.menu

import com.jalvavio.pyramidengine.render.layout.Layout
import com.jalvavio.pyramidengine.render.view.IconButtonView
import com.jalvavio.pyramidengine.render.view.ImageView
import com.jalvavio.pyramidengine.render.view.util.FadeAnimation
import com.jalvavio.pyramidengine.render.view.util.OnClickListener
import com.jalvavio.reversi.Main
import com.jalvavio.reversi.screen.MainScreen

class PreMultiGameLayout(layer: Int, val parent: MainScreen) : Layout(layer, parent) {

    private val header = viewBuilder.buildImageView("header_sm")

    private val white = viewBuilder.buildIconButtonView("button_white")
    private val black = viewBuilder.buildIconButtonView("button_black")

    private val whiteText = viewBuilder.buildTextView("sp_1")
    private val blackText = viewBuilder.buildTextView("sp_0")

    private val play: IconButtonView = viewBuilder.buildIconButtonView("button_menu_sm_reset")
    private val back: IconButtonView = viewBuilder.buildIconButtonView("button_menu_sm_cancel")

    private val bg: ImageView = viewBuilder.buildImageView("button_select_bg")

    /**
     * Starts true, so white is chosen until a colour button is clicked; the value is kept across
     * shows.
     */
    private var playerIsWhite = true

    private val debug = viewBuilder.buildTextView("", false)

    /**
     * Label for the time-limit checkbox, placed 8 to the right of the box.
     */
    private val time = viewBuilder.buildTextView("Enable time limit", false)

    private val checkBg: IconButtonView = viewBuilder.buildIconButtonView("check_bg")
    private val checkFg: ImageView = viewBuilder.buildImageView("check_fg")

    private var name = ""
    private val spinnerText = viewBuilder.buildTextView("Waiting for $name..", false)
    /**
     * The second tile plays the mirror frame, 16 minus the first tile's frame, so the two flip in
     * opposite directions.
     */
    private val spinner = viewBuilder.buildAnimatedImageView("tile_flip", 1, 17)
    private val spinner2 = viewBuilder.buildAnimatedImageView("tile_flip", 1, 17)

    /**
     * Direction of the frame sweep: true while counting down toward 0.
     */
    private var spinnerReversed = false
    /**
     * Counts updates; every 40th switches the message's trailing dots.
     */
    private var spinnerCounter = 0
    /**
     * 0 means the next switch drops the last character, 1 means it adds a dot.
     */
    private var spinnerDotProgress = 0
    /**
     * Current tile frame, swept from 0 to 16 and back.
     */
    private var spinnerFrame = 0
    /**
     * Counts updates; every 4th steps the frame by one.
     */
    private var spinnerIntervalCounter = 0

    /**
     * Toggled by the checkbox and passed to startMultiGame.
     */
    private var timeLimited = false

    init {

        black.isToggle = true
        white.isToggle = true

        header.setCenterScreen()
        header.y = res.height - 8 - header.height

        black.setCenterScreen()
        black.y = res.height - 140
        // Black moves left and white right by width minus 8, set out evenly on each side of the
        // centre.
        black.setXBy(-black.width + 8)

        white.setCenterScreen()
        white.y = res.height - 140
        white.setXBy(white.width - 8)

        whiteText.centerX = white.centerX
        whiteText.y = white.y - 12

        blackText.centerX = black.centerX
        blackText.y = black.y - 12

        black.setOnClickListener(object : OnClickListener {
            override fun onClick() {
                playerIsWhite = false
                bg.setPos(black.x, black.y)
            }
        })

        white.setOnClickListener(object : OnClickListener {
            override fun onClick() {
                playerIsWhite = true
                bg.setPos(white.x, white.y)
            }
        })

        // Highlights white at start, matching playerIsWhite's starting value.
        if (playerIsWhite) {
            bg.setPos(white.x, white.y)
        } else {
            bg.setPos(black.x, black.y)
        }

        play.setCenterScreen()

        // Leaves a row under the colour labels for the time-limit checkbox, which sits 7 above play.
        play.y = blackText.y - checkBg.height - 7 - play.height - 7
        play.setContent("mppre_0")
        back.setContent("mppre_1")
        // Both button labels start 60 in from the button's left edge.
        play.setTextX(60f)
        back.setTextX(60f)

        back.setCenterScreen()
        // Back sits 7 below play.
        back.y = play.y - back.height - 7

        play.setOnClickListener(object : OnClickListener {
            override fun onClick() {
                parent.startMultiGame(playerIsWhite, timeLimited)
            }
        })

        back.setOnClickListener(object : OnClickListener {
            override fun onClick() {
                // Cancel goes to cancelAndLeaveGame, not to the menu.
                parent.cancelAndLeaveGame()
            }
        })

        // Centres the row tile, gap 4, text, gap 4, tile; e.g. tiles 20 wide and text 100 wide
        // make a 148-wide row starting at half of the screen width minus 148.
        spinner.x = (res.width - (spinner.width + 4 + spinnerText.width + 4 + spinner.width)) / 2
        spinner.y = res.height - 89 - 194 - spinner.height - 16f
        spinnerText.setPos(spinner.x1 + 4, spinner.y + 5)
        spinner2.x = spinnerText.x1 + 4
        spinner2.y = spinner.y

        time.setPos(play.x1 - time.width - 4, play.y1 + 16f)
        // The checkbox sits 7 above play's top edge, lined up with play's left edge.
        checkBg.setPos(play.x, play.y1 + 7)
        checkFg.setPos(checkBg.x, checkBg.y)

        // These two lines set the label's final position, 8 right of the box and centred on it.
        time.x = checkBg.x1 + 8
        time.centerY = checkBg.centerY

        // Shows or hides the check mark to match the flag, each time with its 10-long fade.
        checkBg.setOnClickListener(object : OnClickListener { override fun onClick() {
            timeLimited = !timeLimited
            checkFg.visible = timeLimited
        }
        })

        checkFg.onShowAnimation = FadeAnimation(checkFg, true)
        checkFg.onHideAnimation = FadeAnimation(checkFg, false)
        (checkFg.onShowAnimation as FadeAnimation).length = 10
        (checkFg.onHideAnimation as FadeAnimation).length = 10


        addView(header)
        addView(bg)
        addView(white)
        addView(black)
        addView(whiteText)
        addView(blackText)
        addView(play)
        addView(back)
        addView(checkBg)
        addView(checkFg)
        addView(time)
        addView(spinner)
        addView(spinner2)
        addView(spinnerText)

        // The debug text is added only in debug builds, so setDebug's changes are seen only then.
        if (Main.DEBUG) {
            addView(debug)
        }

    }



    /**
     * Sets the text, then pins it 2 units from the left and top edges.
     */
    fun setDebug(s: String) {
        debug.setContent(s, false)
        debug.setPos(2f, res.height - debug.height - 2f)
    }

    /**
     * Shows "mppre_2 name..", re-centres the row for the new text width and puts it 8 below the
     * back button, which sets its final y.
     */
    private fun set(name: String) {
        this.name = name
        spinnerText.setContent(parent.base.string.getString("mppre_2") + " " + name + "..", false)
        spinner.x = (res.width - (spinner.width + 4 + spinnerText.width + 4 + spinner.width)) / 2
        spinner.y = res.height - 89 - 194 - spinner.height - 16f
        spinner.y =  back.y - spinner.height - 8

        spinnerText.setPos(spinner.x1 + 4, spinner.y + 5)
        spinner2.x = spinnerText.x1 + 4
        spinner2.y = spinner.y

        spinnerText.visible = true
        spinner.visible = true
        spinner2.visible = true
    }


    /**
     * Turns the play button, checkbox and colour buttons back on, undoing onFakeTurnSuccess.
     */
    fun reset() {
        play.greyedOut = false
        checkBg.greyedOut = false
        white.setClickable(true)
        black.setClickable(true)
    }

    /**
     * Unlocks the choices and hides the waiting row at once, stopping animations so no fade shows.
     */
    override fun onShow() {
        super.onShow()
        reset()
        // Shows the check mark as the kept flag is, without its fade.
        checkFg.visible = timeLimited
        checkFg.stopAllAnimations()
        spinnerText.visible = false
        spinner.visible = false
        spinner2.visible = false
        spinnerText.stopAllAnimations()
        spinner.stopAllAnimations()
        spinner2.stopAllAnimations()
    }

    /**
     * Locks play, the checkbox and both colours, then shows the waiting row with the opponent's
     * name, or the mppre_defname string when the name is null.
     */
    fun onFakeTurnSuccess() {
        play.greyedOut = true
        checkBg.greyedOut = true
        white.setClickable(false)
        black.setClickable(false)
        val name = parent.net.opponentName()
        if (name != null) {
            set(name)
        } else {
            set(parent.base.string.getString("mppre_defname"))
        }
    }

    /**
     * Update count for the debug refresh, reset every 60.
     */
    var counter = 0

    /**
     * Cycles the message between two dots and one: with "X..", 40 updates give "X." and 80 give
     * "X.." again.
     */
    override fun updateLayout() {
        if (spinner.visible) {
            spinnerCounter++
            if (spinnerCounter % 40 == 0) {
                spinnerCounter = 0
                if (spinnerDotProgress == 0) {
                    spinnerDotProgress++
                    spinnerText.setContent(spinnerText.content.substring(0, spinnerText.content.length - 1), false)
                } else {
                    spinnerDotProgress = 0
                    spinnerText.setContent(spinnerText.content + ".", false)
                }
            }

            // The frame goes up to 16 and back to 0, one step each 4 updates, so a full sweep
            // takes 32 steps or 128 updates.
            spinnerIntervalCounter++
            if (spinnerIntervalCounter == 4) {
                spinnerIntervalCounter = 0

                if (spinnerReversed) {
                    spinnerFrame--
                    if (spinnerFrame == 0) {
                        spinnerReversed = false
                    }
                } else {
                    spinnerFrame++
                    if (spinnerFrame == 16) {
                        spinnerReversed = true
                    }
                }

                spinner.setKeyFrame(spinnerFrame)
                spinner2.setKeyFrame(16 - spinnerFrame)
            }
        }


        if (Main.DEBUG) {
            counter++
            if (counter >= 60) {
                counter = 0
                // Shows whether the other player is connected, then the seconds since contact,
                // e.g. "true|3s".
                setDebug(parent.net.isOtherPlayerConnected().toString() + "|" + parent.net.secondsSincePlayerContact() + "s")
            }

        }
    }
}
