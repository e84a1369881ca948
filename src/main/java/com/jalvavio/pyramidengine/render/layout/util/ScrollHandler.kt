/*
 * Drags the renderer's camera with the finger and, after release, keeps it gliding with decaying
 * momentum. onTouchDragged moves the camera and stores each step's speed in a five-slot ring,
 * onTouchUp averages those samples and turns coasting on, and update must be called every frame to
 * apply and decay it. onTouchDown clears all momentum state.
 */
package com.jalvavio.pyramidengine.render.layout.util

import com.badlogic.gdx.math.MathUtils
import com.jalvavio.pyramidengine.Resolution
import com.jalvavio.pyramidengine.io.InputManager
import com.jalvavio.pyramidengine.io.util.InputReceiver
import com.jalvavio.pyramidengine.render.renderer.Renderer
import kotlin.math.abs
import kotlin.math.atan2

class ScrollHandler(val res: Resolution, val render: Renderer, val input: InputManager) : InputReceiver {
    private var lastX = 0f
    private var lastY = 0f
    private var speed = 0f
    private var angle = 0f

    /**
     * Ring of the last five drag speeds, written at lastSpeedIndex, which wraps from 5 back to 0;
     * a zero slot counts as empty when averaging.
     */
    private val lastSpeeds = FloatArray(5)
    private var lastSpeedIndex = 0
    private var continueTranslate = false

    private var lastTouchdownX = 0f
    private var lastTouchdownY = 0f
    /**
     * Cleared once a drag strays far enough from the touch-down point; onTouchUp then returns true
     * and sets it back.
     */
    private var shouldTouchUp = true

    fun update(){
        if(continueTranslate && speed != 0f){
            render.translateCam((MathUtils.cos(angle) * speed).toInt(), (MathUtils.sin(angle) * speed).toInt())
            // Each frame keeps 90% of the speed, e.g. 5 → 4.5 → 4.05, and the move is truncated to
            // whole units; once below 1 it snaps to 0 and coasting stops.
            speed *= 0.9f
            if(speed < 1 && speed > -1)
                speed = 0f
        }
    }

    override fun onTouchDown(x: Float, y: Float): Boolean {
        lastX = x
        lastY = y

        continueTranslate = false
        speed = 0f
        for(i in lastSpeeds.indices){
            lastSpeeds[i] = 0f
        }

        lastTouchdownX = x
        lastTouchdownY = y
        shouldTouchUp = true

        return true
    }

    override fun onTouchUp(x: Float, y: Float): Boolean {
        //calc avg speed
        speed = 0f
        // Only nonzero samples are counted, so [4, 6, 0, 0, 0] averages to 10 / 2 = 5, not 2; with
        // no samples the speed stays 0.
        var nonZeroCount = 0f
        for(sample in lastSpeeds){
            if(sample != 0f)
                nonZeroCount++
            speed += sample
        }
        if(nonZeroCount != 0f)
            speed /= nonZeroCount

        for(i in lastSpeeds.indices){
            lastSpeeds[i] = 0f
        }

        continueTranslate = true

        if(!shouldTouchUp){
            shouldTouchUp = true
            return true
        }

        return false
    }

    override fun onTouchDragged(x: Float, y: Float): Boolean {
        // The heading points from the new position back to the previous one, the same direction
        // the camera moves below; the speed is this step's Manhattan distance.
        angle = atan2(lastY-y, lastX-x)
        speed = abs(lastX-x) + abs(lastY-y)

        lastSpeeds[lastSpeedIndex] = speed
        lastSpeedIndex++
        if(lastSpeedIndex == 5)
            lastSpeedIndex = 0

        lastX = x
        lastY = y

        render.translateCam((input.lastPos.x-x).toInt(), (input.lastPos.y-y).toInt())
        // Cancels any coasting while the finger is still down.
        continueTranslate = false

        // Past a tenth of the scaled width from touch-down (80 for width 800 at scale 1),
        // onTouchUp will return true.
        if(abs(x - lastTouchdownX) + abs(y - lastTouchdownY) > res.width * res.scale / 10)
            shouldTouchUp = false

        return true
    }

}
