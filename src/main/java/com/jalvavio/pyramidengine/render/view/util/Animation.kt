/*
 * Runs a frame-counted animation. update() advances counter each running frame by delta time and
 * counterMultiplier, passes it to the listener, and calls onEnd() once it reaches limit. onStart()
 * resets the counter and notifies the listener, and onEnd() restarts it when continuous is set.
 */
package com.jalvavio.pyramidengine.render.view.util

import com.badlogic.gdx.Gdx
import com.jalvavio.pyramidengine.render.view.View

open class Animation(private val v: View) {

    var counter = 0f
    var running : Boolean = false
    var limit = 60
    var counterMultiplier : Float = 1f
    var continuous = false
    open var listener : AnimationEventListener = object : AnimationEventListener {
        override fun onUpdate(counter : Float) {}
        override fun onStart(v : View) {}
        override fun onEnd() {}
    }

    fun onStart() {
        stop()
        running = true
        counter = 0f
        listener.onStart(v)
    }

    fun onEnd() {
        counter = 0f
        listener.onEnd()
        if(continuous) onStart()
        else running = false
    }

    fun update() {
        if(running) {
            listener.onUpdate(counter)
            // At 60 fps deltaTime is about 1/60, so counter gains about 1 per frame and a limit of
            // 60 lasts about a second.
            counter += 60 * Gdx.graphics.deltaTime * counterMultiplier
            if(counter >= limit)
                onEnd()
        }
    }

    fun stop() {
        if (running) {
            // continuous is cleared around onEnd() so that stopping ends the animation instead of
            // restarting it, then restored for later starts.
            if(continuous) {
                continuous = false
                onEnd()
                continuous = true
            }
            else
                onEnd()
        }
    }
}
