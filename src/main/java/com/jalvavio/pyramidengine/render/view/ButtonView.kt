/*
 * A clickable button that draws a bordered rectangle with optional text and recolors itself as it
 * moves between a normal and a pressed state. Input runs through onDown and onUp. A press nudges
 * the text down and sets the pressed state. A release while pressed calls resetPos, returns to the
 * normal state, plays a sound and fires the click listener. Toggle buttons fire on press and
 * ignore release. Greyed-out buttons ignore presses; on release they play the greyed-out sound and
 * call onGreyClickListener. The normal, pressed and text colors are kept apart from the grey so
 * that greying out can be undone.
 */
package com.jalvavio.pyramidengine.render.view

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.Disposable
import com.jalvavio.pyramidengine.Resolution
import com.jalvavio.pyramidengine.io.AssetManager
import com.jalvavio.pyramidengine.io.FontManager
import com.jalvavio.pyramidengine.io.SoundManager
import com.jalvavio.pyramidengine.io.StringManager
import com.jalvavio.pyramidengine.render.renderer.Renderer
import com.jalvavio.pyramidengine.render.view.util.FadeAnimation
import com.jalvavio.pyramidengine.render.view.util.OnClickListener

class ButtonView(
        res: Resolution,
        render: Renderer,
        private val soundManager: SoundManager,
        private val string: StringManager,
        private val fontManager: FontManager,
        private val assetManager: AssetManager,
        width: Float,
        height: Float
) : View(res, render), Disposable {
    companion object {
        const val STATE_NONE = 0
        const val STATE_PRESSED = 1
        /**
         * These are mutable companion values shared by every button, so changing one affects all
         * buttons that do not use custom sounds.
         */
        var SOUND_GREYED_OUT = "click_greyedout"
        var SOUND_CLICK = "click_0"
    }
    /**
     * When true, the per-instance sound names below replace the shared companion defaults.
     */
    var customSound = false
    var greyedOut = false
        set(value) {
            if (value) {
                bg.setColor(greyColor.r, greyColor.g, greyColor.b)
                text?.setColor(greyColor.r, greyColor.g, greyColor.b)
            } else {
                bg.setColor(bgColor.r, bgColor.g, bgColor.b)
                text?.setColor(textColor.r, textColor.g, textColor.b)
            }
            field = value
        }

    private var onClickListener: OnClickListener? = null

    fun setOnClickListener(onClickListener: OnClickListener) {
        this.onClickListener = onClickListener
    }
    var onGreyClickListener: OnClickListener? = null

    var isToggle = false

    private var state = STATE_NONE

    private var bg: PixMapView
    private var text: TextView? = null

    private val greyColor = Color(0.38f, 0.38f, 0.38f, 1f)
    /**
     * Filled from the text's own color in addText, so clearing greyedOut can restore it.
     */
    private val textColor = Color()

    private val bgColor = Color(Color.FOREST)
    private val bgColorPressed = Color(Color.CHARTREUSE)

    var clickSoundCustom = SOUND_CLICK
    var greyedOutSoundCustom = SOUND_GREYED_OUT
    var useSound = true


    init {
        onShowAnimation = FadeAnimation(this, true)
        onHideAnimation = FadeAnimation(this, false)

        setClickable(true)

        bg = PixMapView(res, render, width, height, PixMapView.SHAPE_RECTANGLE,assetManager)

        // A full-size light grey rectangle sits under a white one inset by 2 on each side, leaving
        // a 2-pixel border; a 100x40 button gets a 96x36 inner area at (2,2).
        bg.setRectangle(0, 0, width.toInt(), height.toInt(), Color(0.8f, 0.8f, 0.8f, 1f))
        bg.setRectangle(2, 2, width.toInt() - 4, height.toInt() - 4, Color(1f, 1f, 1f, 1f))
        bg.reset()

        // The state is still STATE_NONE here, so the background takes bgColor.
        onStateChange()

        setSize(bg.width, bg.height)
        setPos(0f, 0f)
    }

    private fun setState(state: Int) {
        this.state = state
        onStateChange()
    }

    override fun draw(batch: SpriteBatch) {
        // Drawing is skipped entirely when the view is fully transparent.
        if (alpha == 0f) {
            return
        }
        bg.render(batch)
        text?.render(batch)
    }

    override fun setPos(x: Float, y: Float) {
        super.setPos(x, y)
        bg.setPos(x, y)
        text?.setCenter(centerX, centerY)
    }

    override fun setAlpha(a: Float) {
        super.setAlpha(a)

        bg.setAlpha(a)
        text?.setAlpha(a)
    }

    override fun onUp(x: Float, y: Float) {
        if (greyedOut) {
            if (useSound) {
                if (customSound)soundManager.playSound(greyedOutSoundCustom) else soundManager.playSound(SOUND_GREYED_OUT)
            }
            onGreyClickListener?.onClick()
            return
        }
        if (isToggle) {
            return
        }
        // A release only counts if a press set STATE_PRESSED first; a release without a press does
        // nothing.
        if (state == STATE_PRESSED) {
            resetPos()
            setState(STATE_NONE)
            if (useSound) {
                if (customSound)soundManager.playSound(clickSoundCustom) else soundManager.playSound(SOUND_CLICK)
            }
            onClickListener?.onClick()
        }
    }

    override fun onDown(x: Float, y: Float) {
        if (greyedOut) {
            return
        }
        if (state == STATE_PRESSED) {
            return
        }
        // Shifts the text 1 unit down for the pressed look; the release paths call resetPos when
        // leaving this state.
        text?.setYBy(-1f)
        setState(STATE_PRESSED)
        // A toggle fires here and stays pressed, because onUp returns early for toggles; only
        // forceUp releases it.
        if (isToggle) {
            onClickListener?.onClick()
        }
    }

    override fun forceUp() {
        resetPos()
        setState(STATE_NONE)
    }

    /**
     * Unlike onDown, this checks neither greyedOut nor the current state, so two calls shift the
     * text twice.
     */
    override fun forceDown() {
        text?.setYBy(-1f)
        setState(STATE_PRESSED)
    }

    private fun addText(textView: TextView) {
        text = textView
        // centered alignment
        textView.setAlignment(Align.center)
        textView.setCenter(bg.centerX, bg.centerY)
        textColor.set(textView.color)
        // Text added while the button is already greyed out takes the grey color at once.
        if (greyedOut) {
            textView.setColor(greyColor.r, greyColor.g, greyColor.b)
        }
    }

    fun setContent(content: String) {
        setContent(content, true)
    }

    fun setContent(content: String, managed: Boolean) {
        if (text != null) {
            text?.setContent(content, managed)
            text!!.setCenter(bg.centerX, bg.centerY)
        } else {
            addText(TextView(res, render, string, fontManager, FontManager.SIZE_SMALL, content, managed))
        }
    }

    fun setContent(content: String, managed: Boolean, x: Float) {
        if (text != null) {
            // left alignment
            text!!.setAlignment(Align.left)
            text?.setContent(content, managed)
            text!!.setCenter(bg.centerX, bg.centerY)
            // Setting x overrides the horizontal centering and keeps the vertical centering.
            text!!.x = x
        } else {
            addText(TextView(res, render, string, fontManager, FontManager.SIZE_SMALL, content, managed))
            // The recursive call now finds text set and takes the left-alignment branch.
            setContent(content, managed, x)
        }
    }

    fun getTextX(): Float? {
        return text?.x
    }

    fun setColor(c: Color) {
        setColor(c.r, c.g, c.b)
    }

    fun setColor(r: Float, g: Float, b: Float) {
        // Stores the view's current alpha in the color. It also copies the color into the pressed
        // color, so a press shows no color change unless setColorPressed is called afterwards.
        bgColor.set(r.coerceIn(0f, 1f), g.coerceIn(0f, 1f), b.coerceIn(0f, 1f), alpha)
        setColorPressed(bgColor)
        onStateChange()
    }

    fun setColorPressed(c: Color) {
        setColorPressed(c.r, c.g, c.b)
    }

    fun setColorPressed(r: Float, g: Float, b: Float) {
        bgColorPressed.set(r.coerceIn(0f, 1f), g.coerceIn(0f, 1f), b.coerceIn(0f, 1f), alpha)
        onStateChange()
    }

    private fun onStateChange() {
        // Returns early so that state changes never overwrite the grey.
        if (greyedOut) {
            return
        }
        when (state) {
            STATE_NONE -> {
                bg.setColor(bgColor)
            }
            STATE_PRESSED -> {
                bg.setColor(bgColorPressed)
            }
        }

    }

    override fun dispose() {
        bg.dispose()
    }

    override fun containsInput(xInput: Float, yInput: Float): Boolean {
        // A hidden parent blocks input; a null parent falls through to the base check.
        if (parent?.visible == false) {
            return false
        }
        return super.containsInput(xInput, yInput)
    }
}
