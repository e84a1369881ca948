/*
 * Shows a waiting screen with a header, a button that leaves the game, and a server message
 * flanked by two flipping tiles. updateLayout, run each frame while the first tile is visible,
 * blinks the message's trailing dot and steps the tiles in opposite directions. onShow resets the
 * text and dot state but leaves the tile animation where it stopped.
 */
package com.jalvavio.reversi.screen.layout.game

import com.jalvavio.pyramidengine.render.layout.Layout
import com.jalvavio.pyramidengine.render.view.AnimatedImageView
import com.jalvavio.pyramidengine.render.view.IconButtonView
import com.jalvavio.pyramidengine.render.view.ImageView
import com.jalvavio.pyramidengine.render.view.TextView
import com.jalvavio.pyramidengine.render.view.util.OnClickListener
import com.jalvavio.reversi.screen.MainScreen

class WaitingLayout(layer: Int, val parent: MainScreen): Layout(layer, parent) {

    private val spinnerText: TextView
    private val spinner: AnimatedImageView
    private val spinner2: AnimatedImageView
    private val returnButton: IconButtonView
    private val header: ImageView

    private var spinnerCounter = 0
    private var spinnerDotProgress = 0
    private var spinnerFrame = 0
    private var spinnerReversed = false
    private var spinnerIntervalCounter = 0

    init{

        spinnerText = viewBuilder.buildTextView(parent.base.string.getString("gameui_server") + "..", false)
        spinner = viewBuilder.buildAnimatedImageView("tile_flip",1,17)
        spinner2 = viewBuilder.buildAnimatedImageView("tile_flip",1,17)
        returnButton = viewBuilder.buildIconButtonView("button_menu_back")
        header = viewBuilder.buildImageView("header_sm")

        // Centres the row of tile, 4 px gap, message, 4 px gap, tile horizontally; the y set here
        // is replaced by 66% of the screen height just below.
        spinner.x = (res.width - (spinner.width + 4 + spinnerText.width + 4 + spinner.width))/2
        spinner.y = res.height - 89 - 194 - spinner.height - 16

        spinner.y = res.height * 0.66f
        spinnerText.setPos(spinner.x1 + 4, spinner.y + 5)
        spinner2.x = spinnerText.x1 + 4
        spinner2.y = spinner.y

        returnButton.setOnClickListener(object : OnClickListener {
            override fun onClick() {
                parent.leaveGame()
            }
        })
        // The button is centred horizontally at a quarter of the screen height.
        returnButton.setContent("paused_mp_0")
        returnButton.setCenterScreen()
        returnButton.centerY = res.height * 0.25f

        header.setCenterScreen()
        header.y = res.height-16-header.height

        addView(header)
        addView(spinner)
        addView(spinner2)
        addView(spinnerText)
        addView(returnButton)
    }

    override fun onShow() {
        super.onShow()
        spinnerText.setContent(parent.base.string.getString("gameui_server") + "..", false)
        spinnerCounter = 0
        spinnerDotProgress = 0
    }

    override fun updateLayout(){

        if(spinner.visible) {
            spinnerCounter++

            if (spinnerCounter % 40 == 0) {
                spinnerCounter = 0
                if (spinnerDotProgress == 0) {
                    spinnerDotProgress++
                    spinnerText.setContent(spinnerText.content.substring(0, spinnerText.content.length - 1), false)

                } else {
                    spinnerDotProgress = 0;
                    spinnerText.setContent(spinnerText.content + ".", false)
                }
            }
            // Every fourth call the tiles step one frame: spinnerFrame runs from 0 up to 16 and
            // back to 0, reversing at each end, so a full cycle is 32 steps or 128 calls.
            spinnerIntervalCounter++
            if(spinnerIntervalCounter == 4) {
                spinnerIntervalCounter = 0
                if (spinnerReversed) {
                    spinnerFrame--
                    if (spinnerFrame == 0) {
                        spinnerReversed = false
                    }
                } else {
                    spinnerFrame++
                    if (spinnerFrame == 16)
                        spinnerReversed = true
                }

                spinner.setKeyFrame(spinnerFrame)
                // Giving spinner2 16 minus the frame makes it mirror the first tile.
                spinner2.setKeyFrame(16 - spinnerFrame)
            }
        }
    }
}
