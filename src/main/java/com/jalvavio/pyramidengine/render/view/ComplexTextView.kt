package com.jalvavio.pyramidengine.render.view

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.GlyphLayout
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.utils.Align
import com.jalvavio.pyramidengine.Resolution
import com.jalvavio.pyramidengine.io.FontManager
import com.jalvavio.pyramidengine.render.renderer.Renderer
import com.jalvavio.pyramidengine.render.view.util.FadeAnimation

/**
 * displays text with multiple costumable features
 * like text color change halfway through a word
 * or text scrolling / changing
 */
class ComplexTextView(res: Resolution, render: Renderer, private val fontManager: FontManager) : View(res, render){

    private var font = fontManager.getFont(FontManager.SIZE_SMALL)
    private var cyanFont = fontManager.getFont(FontManager.SIZE_SMALL_CYAN)
    private var yellowFont = fontManager.getFont(FontManager.SIZE_SMALL_YELLOW)
    private var redFont = fontManager.getFont(FontManager.SIZE_SMALL_RED)
    private val layout = GlyphLayout(font, "")
    private val color = Color()
    private var parts = ArrayList<StringPart>()

    private var src = ""
    var wrapWidth = 200.0f
        set(value) {
            // The stored width is already multiplied by the resolution scale.
            field = value * res.scale
        }

    init {
        onShowAnimation = FadeAnimation(this, true)
        onHideAnimation = FadeAnimation(this, false)
    }

    private var alignment = Align.left

    /**
     * uses '*1', '*2', '*3' and '*c' to switch colors
     * 1 is cyan
     * 2 is yellow
     * 3 is red
     * c switches back to the default font
     */
    fun set(src: String){

        // State is cleared before the blank check, so blank input leaves the view with no parts.
        this.src = ""
        parts.clear()
        if (src.isBlank()){
            return
        }

        //replace into cyan, yellow, red
        val cyanIndices = ArrayList<Int>()
        val yellowIndices = ArrayList<Int>()
        val redIndices = ArrayList<Int>()
        val defaultIndices = ArrayList<Int>()
        // Count of marker characters already skipped. Each marker removes two characters, so
        // recorded positions index the marker-free text. Example: "ab*1cd" records 2 in
        // cyanIndices, and index 2 of "abcd" is 'c'.
        var deleteCounter = 0;
        for(i in src.indices){
            if (src[i] == '*' && i < src.length - 1 && (src[i+1] == '1' || src[i+1] == '2' || src[i+1] == '3' || src[i+1] == 'c')) {
                //record the position of the color change
                if (src[i+1] == '1') {
                    cyanIndices.add(i-deleteCounter)
                } else if (src[i+1] == '2') {
                    yellowIndices.add(i-deleteCounter)
                } else if (src[i+1] == '3') {
                    redIndices.add(i-deleteCounter)
                } else if (src[i+1] == 'c') {
                    defaultIndices.add(i-deleteCounter)
                }else{
                    continue;//should be unreachable
                }

                deleteCounter += 2 //remove star and digit
            }
        }

        //remove star and digit from text
        val text = src
            .replace("*c", "")
            .replace("*1", "")
            .replace("*2", "")
            .replace("*3", "")

        //get lines
        val wrapped = getWrappedString(text) + "  " //for finalizing last string part

        //shift color change indices past the line breaks
        for(i in wrapped.indices){
            if(wrapped[i] == '\n') {
                for((i2, e) in cyanIndices.withIndex()) {
                    if (e > i)
                        cyanIndices[i2] += 1
                }

                for((i2, e) in yellowIndices.withIndex()) {
                    if (e > i)
                        yellowIndices[i2] += 1
                }

                for((i2, e) in redIndices.withIndex()) {
                    if (e > i)
                        redIndices[i2] += 1
                }

                for((i2, e) in defaultIndices.withIndex()) {
                    if (e > i)
                        defaultIndices[i2] += 1
                }

            }
        }

        layout.setText(font, wrapped, color, wrapWidth, alignment, true)

        //set size to the final size
        setSize(layout.width / res.scale, layout.height / res.scale)


        //all text added to parts so far
        var written = ""
        //the starting index for the next part of the string
        var index = 0
        //the starting x-position to set the glyphlayout to for this part
        var xOfCurString = 0

        //determines which font to use (0=default, 1=1, 2=2, 3=3)
        var curFont = 0
        //from how many lines above this starts
        var prevLines = 0

        //the index of the first character of the current line
        var lineBeginIndex = index
        //create a StringPart for every string with a different color
        for(i in 0 until wrapped.length - 1){

            if(wrapped[i] == '\n'){
                //add last part as it is
                val sub = wrapped.substring(index, i)
                // Each wrapped line is placed 13 * scale lower. The offset is negative because
                // parts are positioned down from the top edge.
                add(sub, curFont, xOfCurString, -(13 * res.scale * prevLines))
                written += sub

                index = i + 1
                // A change that lands on a line break applies from the start of the next line.
                if(cyanIndices.contains(i) || yellowIndices.contains(i) || redIndices.contains(i)){
                    // If several changes share one index, 3 wins over 2, and 2 wins over 1.
                    curFont = if (yellowIndices.contains(i)) 2 else 1
                    curFont = if (redIndices.contains(i)) 3 else curFont
                }else if(defaultIndices.contains(i)){
                    curFont = 0
                }
                prevLines ++

                //measure the text added so far
                layout.setText(font, written, color, wrapWidth, alignment, true)

                lineBeginIndex = index

                xOfCurString = 0
                if(layout.runs.size > 0) {
                    xOfCurString += layout.runs.last().x.toInt()
                }
            }else if(cyanIndices.contains(i) || yellowIndices.contains(i) || redIndices.contains(i)){
                //font change index found -> set next part
                val sub = wrapped.substring(index, i)
                add(sub, curFont, xOfCurString, -(13 * res.scale * prevLines))
                written += sub

                curFont = if(yellowIndices.contains(i)) 2 else 1
                curFont = if(redIndices.contains(i)) 3 else curFont

                // The part starts at i, not i + 1, because the markers are already removed and the
                // character at i belongs to the new color.
                index = i


                val wrapSub = wrapped.substring(lineBeginIndex, index)
                //set wrapped glyphlayout of line to measure line width
                layout.setText(font, wrapSub, color, wrapWidth, alignment, true)



                xOfCurString = 0
                //find last added string
                if(layout.runs.size > 0) {
                    // The next part starts at the right edge of the last run of the current line's
                    // text so far.
                    xOfCurString += layout.runs.last().width.toInt() + layout.runs.last().x.toInt()
                }
            }else if(defaultIndices.contains(i)){
                //default font change index found -> set next part
                val sub = wrapped.substring(index, i)
                add(sub, curFont, xOfCurString, -(13 * res.scale * prevLines))
                written += sub


                curFont = 0
                index = i



                val wrapSub = wrapped.substring(lineBeginIndex, index)
                //set wrapped glyphlayout of line to measure line width
                layout.setText(font, wrapSub, color, wrapWidth, alignment, true)


                xOfCurString = 0
                //get lastly added string part
                if(layout.runs.size > 0) {
                    xOfCurString += layout.runs.last().width.toInt() + layout.runs.last().x.toInt()
                }
            }else{
                if(i == wrapped.length - 2){
                    //path to last string part
                    val sub = wrapped.substring(index, i)
                    add(sub, curFont, xOfCurString, -(13 * res.scale * prevLines))
                    break
                }
            }

        }

    }

    private fun add(text: String, fontIndex: Int, offsetX: Int, offsetY: Int){
        parts.add(StringPart(res, text, when {
            fontIndex == 0 -> font
            fontIndex == 1 -> cyanFont
            fontIndex == 2 -> yellowFont
            else -> redFont
        }, offsetX.toFloat(), offsetY.toFloat()))
    }

    override fun onScaleChange() {
    }

    override fun draw(batch: SpriteBatch) {
        // Nothing is drawn while fully transparent.
        if(alpha == 0f)
            return
        try {
            for (p in parts) {
                // The view's alpha is applied to the font, then reset to 1 so the font is not left
                // faded for later draws.
                p.font.color.a = alpha
                p.font.draw(batch, p.content, p.renderX, p.renderY)
                p.font.color.a = 1f
            }
        }catch (e: IndexOutOfBoundsException){
            e.printStackTrace()
        }
    }

    override fun setPos(x: Float, y: Float) {
        super.setPos(x, y)
        for(part in parts) {
            // Parts are anchored at the top (y + height), since their offsets run downward.
            part.setPosition(x, height + y)
        }
    }

    /**
     * Every part is emptied first, so only text reached by the chain becomes visible.
     */
    fun startScrolling(){
        for(part in parts) {
            part.stopScrolling()
            part.clearForScrolling()
        }
        if(parts.isNotEmpty()) {
            parts.first().startScrolling()
        }
    }

    fun finishScrolling(){
        for(part in parts) {
            part.stopScrolling()
        }
    }

    fun updateScroll(){
        for((index,part) in parts.withIndex()){
            val wasScrolling = part.scrolling
            part.update()
            // When a part finishes revealing, the next part starts, so the parts type out in
            // order.
            if(wasScrolling && !part.scrolling && part != parts.last()) {
                parts[index + 1].startScrolling()
            }
        }
    }

    /**
     * returns a newline seperated string
     */
    private fun getWrappedString(str: String): String{
        // Empty text, or a width below 20, is returned without line breaks.
        if(str.count() == 0 || wrapWidth < 20)
            return str

        val s = StringBuilder()
        s.append(str)

        val layout = GlyphLayout(font, str, color, wrapWidth, alignment, false)

        var globalGlyphIndex = 0
        for (r in layout.runs) {
            formatStringOfGlyphRun(s, globalGlyphIndex, wrapWidth.toInt() / res.scale, r)
            globalGlyphIndex += r.glyphs.size;
        }

        return s.toString()
    }

    /**
     * [glyphRunStartIndex] beginning index of string in GlyphRun (either 0 or the end of the last GlyphRun)
     */
    private fun formatStringOfGlyphRun(s: StringBuilder, glyphRunStartIndex: Int, maxWidth: Int, run: GlyphLayout.GlyphRun) {
        var localWidth = 0f;
        var index = glyphRunStartIndex;
        val spaces = ArrayList<Int>()

        do {
            val glyphRunIndex = index - glyphRunStartIndex;
            localWidth += run.glyphs.get(glyphRunIndex).width;
            // Once the run's accumulated width reaches maxWidth, the line breaks after the nearest
            // space at or before this glyph. The search stops short of the current line's start
            // (the run's start or the last break), so a word too long for one line stays whole on its own line.
            if (localWidth >= maxWidth) {
                //search backwards, within the current line, for the last space to break the line at
                var spaceIndex = index
                while (spaceIndex > (spaces.lastOrNull() ?: glyphRunStartIndex)) {
                    if (s.get(spaceIndex) == ' ') {
                        spaces.add(spaceIndex+1)
                        index = spaceIndex
                        localWidth = 0f
                        break
                    }
                    spaceIndex--
                }
            }
            index++
        } while(index - glyphRunStartIndex < run.glyphs.size - 1)

        // Each earlier insertion shifts later positions by one. Example: spaces [5, 12] insert at
        // 5 and then at 13.
        for((i, breakIndex) in spaces.withIndex()){
            s.insert(breakIndex + i, "\n")
        }
    }

    /**
     * a part of a string with a unique font
     */
    private class StringPart(
            val res: Resolution,
            content: String,
            font: BitmapFont,
            val offsetX: Float,
            val offsetY: Float) {
        var content = content
        var font = font
        var renderX = 0.0f
        var renderY = 0.0f

        var scrolling = false
            private set
        private var scrollTimer = 0f
        private var height = 0

        init {
            // Leading spaces are stripped only for parts that start a line. The last character is
            // never stripped, so a part made only of spaces keeps one.
            if (offsetX == 0f) {
                val len = content.length - 1
                var i = 0
                while (i < len && this.content[i] == ' ') {
                    i++
                }
                this.content = this.content.substring(i)
            }
        }

        /**
         * Declared after init, so it captures the content after leading spaces were trimmed.
         * Scrolling reveals and restores this trimmed text.
         */
        private val originalStr = this.content

        fun startScrolling(){
            scrollTimer = 0f
            content = ""
            scrolling = true
        }

        fun clearForScrolling(){
            content = ""
        }

        fun update(){
            if(!scrolling)
                return
            // Scales the step so that at 60 fps the timer grows by 1 per frame and at 30 fps by 2.
            // One character is revealed each time it passes 2.
            scrollTimer += 1.0f / (Gdx.app.graphics.framesPerSecond / 60.0f)
            if(scrollTimer > 2){
                scrollTimer = 0f
                if(content == originalStr) {
                    stopScrolling()
                }else{
                    // Reveals one more character of the trimmed text per tick.
                    content = originalStr.substring(0,content.length+1)
                }
            }
        }

        fun stopScrolling(){
            scrolling = false
            content = originalStr
        }

        fun setPosition(x: Float, y: Float){
            this.renderX = x
            this.renderY = y
            // Above scale 1, the position is also multiplied by the scale.
            if (res.scale > 1) {
                this.renderX = x * res.scale
                this.renderY = y * res.scale + height * res.scale + res.scale
            }else {
                this.renderY += (height * res.scale + res.scale)
            }
            this.renderY -= res.scale
            this.renderX += offsetX
            this.renderY += offsetY
        }
    }

}
