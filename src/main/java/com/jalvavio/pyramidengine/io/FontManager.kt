/*
 * Builds one set of bitmap fonts from a TrueType file under font/, with one entry per size
 * constant, and returns them by that constant. init must run before getFont. It frees any old
 * fonts, generates each variant with its colour, shadow and scale, and then releases the
 * generator. setColor changes the base colour and rebuilds the whole set at the current scale.
 */
package com.jalvavio.pyramidengine.io

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator
import com.badlogic.gdx.utils.Disposable

open class FontManager(
        private val font: String) : Disposable {

    /**
     * Multiplier applied in genFont; it stays 0 until init is called.
     */
    private var scale: Int = 0

    private var fonts: Array<BitmapFont> = arrayOf()

    private val color212121 = Color(0.12941177f, 0.12941177f, 0.12941177f, 1f)
    private val color424242 = Color(0.25882354f, 0.25882354f, 0.25882354f, 1f)
    /**
     * Base text colour, white by default; every variant not given its own colour below uses it.
     */
    private val color = Color(1f, 1f, 1f, 1f)
    private val colorCyan = Color(0f, 0.8980392f, 0.8980392f, 1f)
    private val colorYellow = Color(0.99215686f, 0.84705883f, 0.20784314f, 1f)
    private val colorDeepRed = Color(0.95686275f, 0.2627451f, 0.21176471f, 1f)
    private val colorRed = Color(1f, 0.34117648f, 0.13333334f, 1f)

    fun setColor(color: Color){
        this.color.set(color)
        dispose()
        init(scale)
    }

    fun init(scale: Int) {
        dispose()
        this.scale = scale

        val generator = FreeTypeFontGenerator(Gdx.files.internal("font/$font.ttf"))

        // getFont indexes this array directly with a size value, so entry order decides which font
        // each value returns. Sizes start at 1; index 0 holds the small font.
        fonts = arrayOf<BitmapFont>(
                genFont(SIZE_SMALL, generator),
                genFont(SIZE_SMALL, generator),
                genFont(SIZE_MEDIUM, generator),
                genFont(SIZE_LARGE, generator),
                genFont(SIZE_SMALL_NOSHADOW, generator),
                genFont(SIZE_SMALL_YELLOW, generator),
                genFont(SIZE_SMALL_CYAN, generator),
                genFont(SIZE_SMALL_RED, generator)
        )

        generator.dispose()
    }

    private fun genFont(size: Int, generator: FreeTypeFontGenerator): BitmapFont {
        val parameter = FreeTypeFontGenerator.FreeTypeFontParameter()

        parameter.color.set(color)
        // The redalert font is generated at 13 pixels, and every other font at 16.
        if (font == FONT_REDALERT) {
            parameter.size = 13
        } else {
            parameter.size = 16
        }
        if (size == SIZE_SMALL_CYAN) {
            parameter.color.set(colorCyan)
        } else if (size == SIZE_SMALL_YELLOW) {
            parameter.color.set(colorYellow)
        } else if (size == SIZE_SMALL_RED) {
            parameter.color.set(colorRed)
        } else {
            parameter.color.set(color)
        }
        parameter.shadowColor = color212121
        // Only the no-shadow variant drops the shadow; all others get a one-pixel dark drop
        // shadow.
        if (size == SIZE_SMALL_NOSHADOW) {
            parameter.shadowOffsetY = 0
        } else {
            parameter.shadowOffsetY = 1
        }

        val f = generator.generateFont(parameter)
        // BitmapFontData.scale adds to the current factor of 1, so medium and large end at (size -
        // 1) * scale and the rest end at scale; with scale 2, medium is 2, large is 4 and small is
        // 2.
        if (size < SIZE_SMALL_NOSHADOW && size > SIZE_SMALL) {
            f.data.scale((size - 1) * scale - 1.0f)
        } else {
            f.data.scale(scale - 1.0f)
        }

        // Draw positions are rounded to whole pixels.
        f.setUseIntegerPositions(true)

        return f
    }

    open fun getFont(size: Int): BitmapFont {
        return fonts[size]
    }

    override fun dispose() {
        fonts.forEach { font -> font.dispose() }
    }

    companion object {
        val SIZE_SMALL = 1
        val SIZE_MEDIUM = 2
        val SIZE_LARGE = 3
        val SIZE_SMALL_NOSHADOW = 4
        val SIZE_SMALL_YELLOW = 5
        val SIZE_SMALL_CYAN = 6

        val SIZE_SMALL_RED = 7

        val FONT_REDALERT = "redalert"
        val FONT_FIXEDSYS = "fixedsys"
    }
}
