/*
 * Draws one string of bitmap-font text as a View, keeping a GlyphLayout in step with the current
 * text, color and alignment. Every content change goes through setContent, which rebuilds the
 * layout and resizes the view to the layout size divided by res.scale. setPos then turns view
 * coordinates into the font's render coordinates. An optional scrolling animation reveals the text
 * by setting ever longer prefixes. A width-limited wrap inserts line breaks, measuring glyph
 * widths from the current layout runs.
 */
package com.jalvavio.pyramidengine.render.view

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.GlyphLayout
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.utils.Align
import com.jalvavio.pyramidengine.Resolution
import com.jalvavio.pyramidengine.io.FontManager
import com.jalvavio.pyramidengine.io.StringManager
import com.jalvavio.pyramidengine.render.renderer.Renderer
import com.jalvavio.pyramidengine.render.view.util.Animation
import com.jalvavio.pyramidengine.render.view.util.AnimationEventListener
import com.jalvavio.pyramidengine.render.view.util.FadeAnimation

class TextView(res: Resolution, render: Renderer, private val string: StringManager, private val fontManager: FontManager, private val size: Int, content: String, managed: Boolean):View(res, render) {

    val color = Color()
    /**
     * Holds a libGDX Align constant; setAlignment reruns setContent so the layout is rebuilt with
     * the new value.
     */
    private var alignmentValue: Int = 0
    val alignment: Int
        get() = alignmentValue

    fun setAlignment(value: Int) {
        alignmentValue = value
        setContent(this.content, false)
    }

    private var renderX = 0f
    private var renderY = 0f
    var useScrolling = false
    private var wrap = false
    private var wrapWidth = -1f
    private var scrollingAnimation: Animation

    private var text = ""

    private var font: BitmapFont
    private val layout: GlyphLayout

    val content: String
        get() = text

    init{
        scrollingAnimation = Animation(this)
        onShowAnimation = FadeAnimation(this, true)
        onHideAnimation = FadeAnimation(this, false)

        scrollingAnimation.limit = 120

        scrollingAnimation.listener = object : AnimationEventListener {
            lateinit var view: TextView
            var fullString = ""
            var speedDelta = 0f
            override fun onStart(v: View) {
                view = v as TextView
                fullString = view.content
                // Characters revealed per animation tick: a 60-character string with limit 120
                // gives 0.5, so one more character every two ticks.
                speedDelta = fullString.length.toFloat() / view.scrollingAnimation.limit
                view.setContent("", false)
            }

            override fun onUpdate(counter: Float) {
                // The +1 makes the first update already show one character, since counter 0 gives
                // a prefix of length 1.
                val i = (counter * speedDelta).toInt() + 1
                // Keeps the substring end within the string once the counter passes the last
                // character.
                if(i < fullString.length+1){
                    view.setContent(fullString.substring(0, i), false)
                }
            }

            override fun onEnd() {
                // Restores the whole string even when the counter stopped before reaching the end.
                view.setContent(this.fullString, false)
            }


        }

        // When managed, content is a key resolved through StringManager rather than literal text.
        text = if(managed){
            string.getString(content)
        }else{
            content
        }
        font = fontManager.getFont(size)
        layout = GlyphLayout(font, this.content)

        // Starts from the font's own color so that later setLayout calls tint with it.
        color.set(font.color.r, font.color.g, font.color.b, font.color.a)

        // Goes through setAlignment, which runs the first setLayout and setSize, so layout and font
        // must already be assigned.
        setAlignment(Align.left)


        setSize(layout.width/res.scale, layout.height/res.scale)
        setPos(0f, 0f)
    }

    override fun draw(batch: SpriteBatch) {
        // The scroll only advances while the view is being drawn.
        if(useScrolling && scrollingAnimation.running){
            scrollingAnimation.update()
        }
        if(alpha == 0f){
            return
        }
        if (!content.isEmpty()) {
            if(layout.width == 0f){
                return
            }
            try{
                font.draw(batch, layout, renderX, renderY)
            }catch(e: Exception){ }
        }
    }

    override fun setPos(x: Float, y: Float) {
        super.setPos(x, y)

        setPosition()

        // For non-left alignment the layout is rebuilt and the position recomputed, because
        // renderY depends on the height that setContent may change.
        if(alignmentValue != Align.left){
            setContent(this.content, false)
            setPosition()
        }

    }

    /**
     * With scale 1, y 10 and height 20, renderY = 10 + 20 + 1 - 1 = 30; with scale 2 both
     * coordinates are scaled, giving renderY = 20 + 40 + 2 - 2 = 60. At scale 1 or below, x and y
     * are not multiplied.
     */
    private fun setPosition(){
        renderX = x
        renderY = y
        if(res.scale > 1f){
            renderX = x * res.scale
            renderY = y * res.scale + height * res.scale + res.scale
        }else{
            renderY += height * res.scale + res.scale
        }
        renderY -= res.scale
    }

    /**
     * This overload treats the argument as a StringManager key.
     */
    fun setContent(content: String){
        setContent(content, true)
    }

    fun setContent(content: String, managedString: Boolean){

        text = if(managedString) string.getString(content) else content
        setLayout(this.content)
        // Dividing by res.scale keeps the view size in unscaled units, matching setPosition, which
        // multiplies back.
        setSize(layout.width/res.scale, layout.height/res.scale)

    }

    private fun setLayout(content: String){
        try{
            if(wrap){
                // wrapWidth is used only when wrap is set; otherwise the target width is the
                // layout's current width.
                layout.setText(font, content, color, wrapWidth, alignment, wrap)
            }else{
                layout.setText(font, content, color, layout.width, alignment, wrap)
            }
        }catch(e: Exception){
            System.err.println("err: textView setLayout")
        }
    }

    override fun onScaleChange() {

    }

    fun startScrolling(){
        if(!useScrolling){
            return
        }
        // Setting limit to the length makes speedDelta exactly 1, so one character appears per
        // tick; for example, 40 characters take 40 ticks.
        scrollingAnimation.limit = content.length
        scrollingAnimation.onStart()
    }

    fun finishScrolling(){
        if(useScrolling){
            scrollingAnimation.stop()
        }
    }

    /**
     * limit is compared with summed glyph widths, not a character count. Glyph positions across
     * runs are used as indices into content, so each glyph is taken to match one character.
     */
    fun wrapStringByChars(limit: Int){
        if(content.isEmpty()){
            return
        }
        val s = StringBuilder()
        s.append(content)

        var i = 0
        for (run in layout.runs){
            formatStringOfGlyphRun(s, i, limit, run)
            i += run.glyphs.size
        }
        // Passed as literal text so the inserted breaks are not looked up as a key.
        setContent(s.toString(), false)
    }

    // Inserts a line break after the last space before the accumulated glyph width reaches the limit.
    // The search stays within the current line of this run, so a word wider than the limit stays
    // whole on its own line.
    private fun formatStringOfGlyphRun(s: StringBuilder, glyphRunStartIndex: Int, limit: Int, run: GlyphLayout.GlyphRun) {
        var width = 0f
        val newLineIndices = ArrayList<Int>()
        var i = glyphRunStartIndex
        do{
            val glyph = run.glyphs.get(i-glyphRunStartIndex)
            width += glyph.width

            if(width >= limit){
                // Searches backward from the current glyph, but not past the previous break or the
                // start of the run.
                for(spaceIndex in i downTo (newLineIndices.lastOrNull() ?: glyphRunStartIndex) + 1){
                    if(s[spaceIndex] == ' '){
                        // Stores the index after the space, so the break follows it.
                        newLineIndices.add(spaceIndex+1)
                        // Counting restarts just after the space, so the width of the moved word
                        // is measured again.
                        i = spaceIndex
                        width = 0f
                        break
                    }
                }
            }
            i++
        }while((i - glyphRunStartIndex) <  run.glyphs.size-1)

        for((index, value) in newLineIndices.withIndex()){
            // Adding index offsets for breaks already inserted; breaks at 10 and 25 go in at 10
            // and 26.
            s.insert(value+index, "\n")
        }
    }

    override fun setAlpha(a: Float) {
        super.setAlpha(a)

        color.set(1f, 1f, 1f, alpha)
        // The runs hold their own color copies, so alpha is written to each run directly.
        for (run in layout.runs){
            run.color.a = alpha
        }
    }

    fun setColor(c: Color){
        setColor(c.r, c.g, c.b)
    }

    fun setColor(r: Float, g: Float, b: Float){
        // Components are clamped to [0,1] and the current alpha is kept; setLayout then reapplies
        // the color to the runs.
        color.set(Math.min(Math.max(r, 0f), 1f), Math.min(Math.max(g, 0f), 1f), Math.min(Math.max(b, 0f), 1f), alpha)

        setLayout(content)
    }

    fun colorTest(){
        for (run in layout.runs){
            run.color.set(MathUtils.random(), MathUtils.random(), MathUtils.random(), alpha)
        }
    }

    fun setRunColor(run: Int, c: Color){
        setRunColor(run, c.r, c.g, c.b)
    }

    fun setRunColor(run: Int, r: Float, g: Float, b: Float){
        try{
            // An out-of-range run index is caught and the layout is left unchanged.
            layout.runs.get(run).color.set(Math.min(Math.max(r, 0f), 1f), Math.min(Math.max(g, 0f), 1f), Math.min(Math.max(b, 0f), 1f), alpha)
        }catch(e: Exception){}
    }
}
