/*
 * Builds the single-player setup menu: two colour buttons with a highlight image behind the chosen
 * one, an AI-level slider, a reversed-mode checkbox, and play and back buttons. All positions are
 * worked out once in init, top to bottom, each view placed relative to one set before it, so
 * moving a step can shift everything below it. Touches inside the slider track are handled here
 * before the base layout sees them, and they update the knob, the fill, the label and the saved AI
 * level together. Play passes the chosen colour, AI level and reversed flag to the parent screen.
 */
package com.jalvavio.reversi.screen.layout.menu

import com.badlogic.gdx.math.MathUtils
import com.jalvavio.pyramidengine.render.layout.Layout
import com.jalvavio.pyramidengine.render.view.IconButtonView
import com.jalvavio.pyramidengine.render.view.ImageView
import com.jalvavio.pyramidengine.render.view.TextView
import com.jalvavio.pyramidengine.render.view.util.FadeAnimation
import com.jalvavio.pyramidengine.render.view.util.OnClickListener
import com.jalvavio.reversi.screen.MainScreen

class PreGameLayout(layer: Int, val parent: MainScreen) : Layout(layer, parent) {

    /**
     * False means the player takes black; only the colour buttons' click handlers change it.
     */
    private var playerIsWhite = false

    /**
     * Kept for the life of the layout, so it holds across shows; onShow sets the check mark from
     * it.
     */
    private var reversed = false

    private val header: ImageView = viewBuilder.buildImageView("header_sm")

    private val white: IconButtonView = viewBuilder.buildIconButtonView("button_white")
    private val black: IconButtonView = viewBuilder.buildIconButtonView("button_black")

    private val whiteText: TextView = viewBuilder.buildTextView("sp_1")
    private val blackText: TextView = viewBuilder.buildTextView("sp_0")

    private val reversedText: TextView = viewBuilder.buildTextView(parent.base.string.getString("sp_rev"), false)

    private val checkBg: IconButtonView = viewBuilder.buildIconButtonView("check_bg")
    private val checkFg: ImageView = viewBuilder.buildImageView("check_fg")

    private val play: IconButtonView = viewBuilder.buildIconButtonView("button_menu_sm_reset")
    private val back: IconButtonView = viewBuilder.buildIconButtonView("button_menu_sm_back")

    /**
     * Marks the chosen colour by being moved to that button's position on each click; it is added
     * to the layout before both buttons.
     */
    private val bg: ImageView = viewBuilder.buildImageView("button_select_bg")

    /**
     * Track and touch area; sliderFg is the filled part, clipped to the level's fraction of its
     * width, and sliderItem is the knob.
     */
    private val sliderBg: ImageView = viewBuilder.buildImageView("slider_bg")
    private val sliderFg: ImageView = viewBuilder.buildImageView("slider_fg")
    private val sliderItem: ImageView = viewBuilder.buildImageView("slider_item")

    private val sliderText: TextView = viewBuilder.buildTextView("AI Level: Easy", false)

    /**
     * Level from 0 to 100, read from the fraction of the track left of the knob; the init value is
     * replaced by the saved setting before use.
     */
    private var ai = 49

    init {

        black.isToggle = true
        white.isToggle = true

        header.setCenterScreen()
        header.y = res.height - 8 - header.height

        black.setCenterScreen()
        black.y = res.height - 140
        // Black moves left and white right by width minus 8 from the centre, leaving a gap of
        // width minus 16 between them, e.g. 84 for a width of 100.
        black.setXBy(-black.width + 8)

        white.setCenterScreen()
        white.y = res.height - 140
        white.setXBy(white.width - 8)

        whiteText.centerX = white.centerX
        // Each label sits 12 below its button's y.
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

        // Puts the highlight on the button that matches playerIsWhite's starting value.
        if (playerIsWhite) {
            bg.setPos(white.x, white.y)
        } else {
            bg.setPos(black.x, black.y)
        }

        ai = parent.save.settings.savedSpAI()

        // The cutoff is strict: a level of 50 shows sp_2_op0 and 51 shows sp_2_op1.
        if (ai > 50) {
            sliderText.setContent(parent.base.string.getString("sp_2") + parent.base.string.getString("sp_2_op1"), false)
        } else {
            sliderText.setContent(parent.base.string.getString("sp_2") + parent.base.string.getString("sp_2_op0"), false)
        }

        sliderBg.setCenterScreen()
        // The track's top touches the colour labels' y, so it sits right under them.
        sliderBg.y = blackText.y - sliderBg.height
        // The fill shares the track's position so that clipping shows only its left part.
        sliderFg.setPos(sliderBg.x, sliderBg.y)

        sliderText.setCenterScreen()
        sliderText.y = sliderBg.centerY - sliderText.height - 16

        sliderItem.setCenter(sliderBg.centerX, sliderBg.centerY + 1)

        sliderFg.clip = true
        // With the default 49, the fill shows 0.49 of its width and the knob centre sits at the
        // track's x plus 0.49 of the track width.
        sliderFg.setClipTo(ai / 100f, 1f)
        sliderItem.centerX = sliderBg.x + sliderBg.width * (ai / 100f)

        // Must come before the checkbox is placed, which copies play's x; play's y is set later.
        play.setCenterScreen()

        checkBg.setOnClickListener(object : OnClickListener { override fun onClick() {
                reversed = !reversed
                checkFg.visible = reversed
        }
        })

        checkFg.onShowAnimation = FadeAnimation(checkFg, true)
        checkFg.onHideAnimation = FadeAnimation(checkFg, false)
        (checkFg.onShowAnimation as FadeAnimation).length = 10
        (checkFg.onHideAnimation as FadeAnimation).length = 10

        // Leaves a gap of 4 plus 7 between the slider's bottom and the checkbox's top, lined up
        // with play's left edge.
        checkBg.setPos(play.x, sliderBg.y - 4 - checkBg.height - 7)
        checkFg.setPos(checkBg.x, checkBg.y)

        reversedText.x = checkBg.x1 + 8
        reversedText.centerY = checkBg.centerY

        play.setOnClickListener(object : OnClickListener {
            override fun onClick() {
                parent.startSinglePlayer(playerIsWhite, ai, reversed)
            }
        })

        back.setOnClickListener(object : OnClickListener {
            override fun onClick() {
                parent.log("PreGameLayout return")
                parent.onShowMenu()
            }
        })

        // Play sits 7 below the checkbox and back 7 below play.
        play.y = checkBg.y - play.height - 7
        play.setContent("sp_3")
        back.setContent("sp_4")
        play.setTextX(50f)
        back.setTextX(50f)

        back.setCenterScreen()
        back.y = play.y - back.height - 7

        sliderBg.setClickable(true)

        addView(header)
        addView(sliderText)
        addView(bg)
        addView(white)
        addView(black)
        addView(whiteText)
        addView(blackText)
        addView(play)
        addView(back)
        addView(sliderBg)
        addView(sliderFg)
        addView(sliderItem)
        addView(checkBg)
        addView(checkFg)
        addView(reversedText)
    }

    /**
     * Shows the check mark as the kept flag is, with no fade running.
     */
    override fun onShow() {
        super.onShow()
        checkFg.visible = reversed
        checkFg.stopAllAnimations()
    }

    /**
     * Nothing changes per frame; clicks and touches drive every update.
     */
    override fun updateLayout() {
    }

    /**
     * Clamps x to the track and sets the knob, fill, level, saved setting and label from it; e.g.
     * a track at 100 with width 200 and x 250 gives 0.75, so the level is 75 and the label is
     * sp_2_op1, while x 40 is clamped to 100 and gives level 0.
     */
    private fun onMoveSlider(x: Float) {
        var x2 = x
        if (x2 < sliderBg.x) {
            x2 = sliderBg.x
        } else if (x2 > sliderBg.x1) {
            x2 = sliderBg.x1
        }

        sliderItem.centerX = x2
        val perc = (x2 - sliderBg.x) / sliderBg.width
        sliderFg.setClipTo(perc, 1f)
        ai = MathUtils.floor(perc * 100)
        // Saves on every call, so a drag writes the setting once per touch event.
        parent.save.settings.saveAI(ai)

        if (ai > 50) {
            sliderText.setContent(parent.base.string.getString("sp_2") + parent.base.string.getString("sp_2_op1"), false)
        } else {
            sliderText.setContent(parent.base.string.getString("sp_2") + parent.base.string.getString("sp_2_op0"), false)
        }
    }

    /**
     * Touches in the track are consumed, and x is divided by res.scale into layout units; any
     * other touch goes to the base layout, which lets the buttons get it.
     */
    override fun onTouchDown(x: Float, y: Float): Boolean {
        if (sliderBg.containsInput(x, y)) {
            onMoveSlider(x / res.scale)
            return true
        }
        return super.onTouchDown(x, y)
    }

    /**
     * Dragging keeps moving the knob only while the pointer stays inside the track.
     */
    override fun onTouchDragged(x: Float, y: Float): Boolean {
        if (sliderBg.containsInput(x, y)) {
            onMoveSlider(x / res.scale)
            return true
        }
        return super.onTouchDragged(x, y)
    }

    /**
     * A release inside the track sets the level once more at that point.
     */
    override fun onTouchUp(x: Float, y: Float): Boolean {
        if (sliderBg.containsInput(x, y)) {
            onMoveSlider(x / res.scale)
            return true
        }
        return super.onTouchUp(x, y)
    }


}
