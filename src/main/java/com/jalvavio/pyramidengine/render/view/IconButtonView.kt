/*
 * A pressable button built from a two-frame animated background, an optional text label and an
 * optional icon, which are moved, faded and recolored together. Touch input arrives through onDown
 * and onUp: onDown shows the pressed frame and shifts the content down by one unit, and onUp
 * restores the position, plays a sound and fires the click listener. Every write to state re-tints
 * the background through onStateChange, but greying out takes priority and tints all three parts
 * grey. Toggle buttons fire their listener on press instead of release. Position, alpha, scale and
 * zoom changes are forwarded to each child, and custom text and icon offsets are reapplied after
 * centering.
 */
package com.jalvavio.pyramidengine.render.view

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.utils.Align
import com.jalvavio.pyramidengine.Resolution
import com.jalvavio.pyramidengine.io.AssetManager
import com.jalvavio.pyramidengine.io.FontManager
import com.jalvavio.pyramidengine.io.SoundManager
import com.jalvavio.pyramidengine.io.StringManager
import com.jalvavio.pyramidengine.render.renderer.Renderer
import com.jalvavio.pyramidengine.render.view.util.FadeAnimation
import com.jalvavio.pyramidengine.render.view.util.OnClickListener

class IconButtonView(
    assetName: String,
    private val assetManager: AssetManager,
    private val soundManager: SoundManager,
    private val fontManager: FontManager,
    private val string: StringManager,
    res: Resolution,
    render: Renderer
) : View(res, render) {

    /**
     * Key frame 0 is shown while released and key frame 1 while pressed.
     */
    private val bg: AnimatedImageView

    /**
     * Tint for STATE_NONE. It starts as a copy of the background's own color and is reset to it by
     * create.
     */
    private val bgColor: Color

    /**
     * Tint for STATE_PRESSED. It is set the same way as bgColor and is overwritten whenever
     * setColor is called.
     */
    private val bgColorPressed: Color

    private val textColor: Color

    /**
     * Applied to the background, text and icon while greyedOut is true.
     */
    private val greyColor: Color

    var textAlign: Int = Align.center

    var customSound: Boolean = false

    private var text: TextView? = null

    private var icon: ImageView? = null

    var isToggle: Boolean = false

    var clickSoundCustom: String = SOUND_CLICK

    var greyedOutSoundCustom: String = SOUND_GREYED_OUT

    /**
     * An offset relative to the button's x or y, where -1 means unset. Only values of 0 or more
     * are reapplied in setPos, so a negative offset does not survive a move.
     */
    private var customTextX = -1f

    private var customTextY = -1f

    private var customIconX = -1f

    private var onClickListener: OnClickListener? = null

    fun setOnClickListener(onClickListener: OnClickListener) {
        this.onClickListener = onClickListener
    }

    var onGreyClickListener: OnClickListener? = null

    /**
     * If set to false, clicking on this button plays no sound
     */
    var useSound: Boolean = true

    /**
     * The setter is private, and each assignment re-tints the background.
     */
    var state: Int = STATE_NONE
        private set(state) {
            field = state
            onStateChange()
        }

    var allowIconWithText = false

    var asset = assetName
        private set

    var greyedOut: Boolean = false
        set(greyedOut) {
            // When re-enabled, the icon goes back to bgColor and the text to the color captured in
            // addText.
            if (greyedOut) bg.setColor(greyColor.r, greyColor.g, greyColor.b)
            else bg.setColor(bgColor.r, bgColor.g, bgColor.b)

            if (greyedOut) text?.setColor(greyColor.r, greyColor.g, greyColor.b)
            else text?.setColor(textColor.r, textColor.g, textColor.b)

            if (greyedOut) icon?.setColor(greyColor.r, greyColor.g, greyColor.b)
            else icon?.setColor(bgColor.r, bgColor.g, bgColor.b)

            field = greyedOut
        }


    init {
        // The background must exist before the colors below copy its color and the size is taken
        // from it.
        bg = AnimatedImageView(res, render, assetManager, assetName, 1, 2)

        bgColor = Color(bg.color)
        bgColorPressed = Color(bg.color)
        textColor = Color()
        greyColor = Color(0.38f, 0.38f, 0.38f, 1f)

        onShowAnimation = FadeAnimation(this, true)
        onHideAnimation = FadeAnimation(this, false)

        setClickable(true)

        onStateChange()
        setSize(bg.width, bg.height)
        setPos(0f, 0f)
    }

    /**
     * Swapping the asset resets both tints to the new background's color, which discards any
     * earlier setColor.
     */
    fun create(asset: String) {
        bg.create(asset)
        this.asset = asset

        bgColor.set(bg.color)
        bgColorPressed.set(bg.color)
        onStateChange()

        setSize(bg.width, bg.height)
        resetPos()
    }

    override fun draw(batch: SpriteBatch) {
        // Content is skipped while fully transparent. Text draws last, so it sits above the icon.
        if (alpha == 0f) return

        bg.render(batch)
        icon?.render(batch)
        text?.render(batch)
    }

    /**
     * Children are centered first, then any custom offsets override that centering.
     */
    override fun setPos(x: Float, y: Float) {
        super.setPos(x, y)
        bg.setPos(x, y)
        icon?.setCenter(centerX, centerY)
        text?.setCenter(centerX, centerY)

        if (customTextX >= 0f) setTextX(customTextX)
        if (customTextY >= 0f) setTextY(customTextY)
        if (customIconX >= 0f) icon?.x = x + customIconX
    }

    /**
     * The value is stored, so setPos reapplies it. For example, a button at x=100 with setTextX(8)
     * places the text at 108, and moving the button to 200 puts it at 208.
     */
    fun setTextX(x: Float) {
        customTextX = x
        text?.x = this.x + x
    }

    fun setTextY(y: Float) {
        customTextY = y
        text?.y = this.y + y
    }

    fun setIconX(x: Float) {
        customIconX = x
        resetPos()
    }

    /**
     * The text's RGB is set again after alpha, so the grey or normal text color stays in effect.
     */
    override fun setAlpha(a: Float) {
        super.setAlpha(a)
        bg.setAlpha(a)
        text?.setAlpha(a)
        icon?.setAlpha(a)
        if (greyedOut) {
            text?.setColor(greyColor.r, greyColor.g, greyColor.b)
        } else {
            text?.setColor(textColor.r, textColor.g, textColor.b)
        }
    }

    /**
     * A greyed-out button plays its own sound and calls the grey listener whether or not it was
     * pressed. A click fires only when a press on this button came first.
     */
    override fun onUp(screenX: Float, screenY: Float) {
        if (greyedOut) {
            if (useSound) {
                if (customSound) {
                    soundManager.playSound(greyedOutSoundCustom)
                } else {
                    soundManager.playSound(SOUND_GREYED_OUT)
                }
            }

            onGreyClickListener?.onClick()
            return
        }

        // Toggle buttons already fired on press in onDown.
        if (isToggle) return

        if (state == STATE_PRESSED) {
            resetPos()

            this.state = STATE_NONE

            if (useSound) {
                if (customSound) {
                    soundManager.playSound(clickSoundCustom)
                } else {
                    soundManager.playSound(SOUND_CLICK)
                }
            }
            bg.setKeyFrame(0)

            onClickListener?.onClick()
        }
    }

    override fun onDown(screenX: Float, screenY: Float) {
        if (greyedOut) return

        // This guard stops a second onDown from shifting the text and icon down again.
        if (state == STATE_PRESSED) return

        this.state = STATE_PRESSED
        bg.setKeyFrame(1)
        text?.setYBy(-1f)
        icon?.setYBy(-1f)

        if (isToggle) {
            onClickListener?.onClick()
        }
    }

    override fun forceUp() {
        resetPos()
        this.state = STATE_NONE
        bg.setKeyFrame(0)
    }

    /**
     * Unlike onDown, this ignores greyedOut and the pressed guard, so two calls in a row shift the
     * content down by 2 units.
     */
    override fun forceDown() {
        this.state = STATE_PRESSED
        bg.setKeyFrame(1)
        text?.setYBy(-1f)
        icon?.setYBy(-1f)
    }

    private fun addText(text: TextView) {
        this.text = text
        text.setAlignment(textAlign)
        text.setCenter(bg.centerX, bg.centerY)
        // The label's initial color is captured here before any grey tint is applied, so
        // un-greying can restore it.
        textColor.set(text.color)
        if (greyedOut) text.setColor(greyColor.r, greyColor.g, greyColor.b)
    }

    fun setContent(content: String) {
        setContent(content, true)
    }

    /**
     * An existing label is reused and re-centered on the background. The icon is dropped unless
     * allowIconWithText is true.
     */
    fun setContent(content: String, managed: Boolean) {
        if (!allowIconWithText) removeIcon()

        if (text != null) {
            text!!.setContent(content, managed)
            text!!.setCenter(bg.centerX, bg.centerY)
        } else {
            addText(
                TextView(
                    res, render, string,
                    fontManager, FontManager.SIZE_SMALL, content, managed
                )
            )
        }
    }

    /**
     * Here x is an absolute position and is not stored, so a later setPos re-centers the text.
     */
    fun setContent(content: String, managed: Boolean, x: Float) {
        if (!allowIconWithText) removeIcon()

        if (text != null) {
            text!!.setAlignment(textAlign)
            text?.setContent(content, managed)
            text?.setCenter(bg.centerX, bg.centerY)
            text?.x = x
        } else {
            addText(
                TextView(
                    res, render, string,
                    fontManager, FontManager.SIZE_SMALL, content, managed
                )
            )
            // The label now exists, so this single recursive call takes the other branch to apply
            // the alignment and x.
            setContent(content, managed, x)
        }
    }

    fun setIcon(icon: String) {
        // An existing icon view is reused with the new asset and made visible again.
        if (this.icon == null) this.icon = ImageView(res, render, assetManager, icon)
        else this.icon!!.create(icon)
        this.icon!!.visible = true
        if (greyedOut) this.icon!!.setColor(greyColor.r, greyColor.g, greyColor.b)

        resetPos()
    }

    fun iconAsset(): String? {
        return icon?.asset()
    }

    /**
     * Only the reference is dropped, so the next setIcon builds a fresh view.
     */
    fun removeIcon() {
        icon = null
    }

    val textX: Float?
        get() = text?.x

    fun setColor(c: Color) {
        setColor(c.r, c.g, c.b)
    }

    fun setColor(r: Float, g: Float, b: Float) {
        // Channels are clamped to 0..1, and the current alpha is kept. This also overwrites the
        // pressed tint, so call setColorPressed afterwards if the two tints should differ.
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
        // Returning here keeps the grey tint from being replaced by the state color.
        if (greyedOut) return

        when (state) {
            STATE_NONE -> bg.setColor(bgColor)
            STATE_PRESSED -> bg.setColor(bgColorPressed)
        }
    }

    // buttons inside a hidden parent don't accept input
    override fun containsInput(xInput: Float, yInput: Float): Boolean {
        if (parent?.visible == false) return false
        return super.containsInput(xInput, yInput)
    }

    override fun onScaleChange() {
        bg.onScaleChange()
        icon?.onScaleChange()
        text?.onScaleChange()
        resetPos()
        // Reapplies alpha and the text color to the rescaled children.
        setAlpha(alpha)
    }

    override fun onSetZoom(zoom: Boolean) {
        bg.onSetZoom(zoom)
        icon?.onSetZoom(zoom)
        text?.onSetZoom(zoom)
        // Zoom can change the background's size, so the button's bounds follow it.
        setSize(bg.width, bg.height)
        resetPos()
        setAlpha(alpha)
    }

    companion object {
        const val STATE_NONE: Int = 0
        const val STATE_PRESSED: Int = 1

        // default sounds, played when customSound is false
        var SOUND_GREYED_OUT: String = "click_greyedout"
        var SOUND_CLICK: String = "click_0"
    }
}
