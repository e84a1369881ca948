/*
 * Runs one frame per update() call. The game update runs only when more than about 16.7 ms have
 * passed since the last one, while screen update and rendering run on every call. Both phases are
 * timed in nanoseconds and exposed in whole milliseconds. Frames are counted, and the count is
 * published each time more than a second has gone by.
 */
package com.jalvavio.pyramidengine.util

import com.badlogic.gdx.Gdx
import com.jalvavio.pyramidengine.Base
import com.jalvavio.pyramidengine.game.Game
import com.jalvavio.pyramidengine.render.renderer.Renderer
import com.jalvavio.pyramidengine.render.screen.Screen

open class Updater() {

    private var lastUpdateTime = System.nanoTime()
    private var updateTimeCost : Long = 0
    private var lastUpdateTimeCost : Long = 0
    private var lastRenderTimeCost : Long = 0
    private var renderTimeCost : Long = 0

    private var lastTick = System.nanoTime()
    private var lastFpsCounter = 0f
    var fpsCounter = 0f
        private set

    var perfString : String = ""
        protected set
    private val renderReportTime = 10
    private var renderReportCounter = 0

    fun getLastUpdateTimeCost() : Long {
        // Integer division turns nanoseconds into whole milliseconds, so 2,500,000 ns reads as 2.
        return lastUpdateTimeCost/1000000
    }

    protected fun setLastRenderTimeCost(lastRenderTimeCost : Long) {
        this.lastRenderTimeCost = lastRenderTimeCost
    }

    fun getLastRenderTimeCost() : Long {
        return lastRenderTimeCost/1000000
    }

    open fun update(game: Game, screen: Screen, render: Renderer) {
        if (canUpdate()) {
            updateTimeCost = System.nanoTime()
            game.update()
            updateTimeCost = System.nanoTime() - updateTimeCost
            lastUpdateTimeCost = updateTimeCost
            // Taken after game.update() finishes, so the 16.7 ms gap runs from the end of the
            // previous update.
            lastUpdateTime = System.nanoTime()
        }
        renderTimeCost = System.nanoTime()
        screen.update()
        render.render()
        renderTimeCost = System.nanoTime() - renderTimeCost
        lastRenderTimeCost = renderTimeCost


        fpsCounter ++
        if(System.nanoTime()-lastTick > 1_000_000_000) {
            lastTick = System.nanoTime()
            lastFpsCounter = fpsCounter
            fpsCounter = 0f
        }
    }

    // limits game updates to about 60 per second
    fun canUpdate() : Boolean{
        return System.nanoTime()-lastUpdateTime > 16666666
    }

    fun fps() : Float {
        return lastFpsCounter
    }

    private fun report() {
        perfString = "fps "+ lastFpsCounter+ " | r: "+getLastRenderTimeCost()+"ms | u: "+ getLastUpdateTimeCost()+"ms"
        Gdx.graphics.setTitle(perfString)
        Base.log(perfString)
    }
}
