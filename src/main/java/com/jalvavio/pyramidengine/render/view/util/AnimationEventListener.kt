/*
 * Callbacks Animation calls at start, each running frame, and end.
 */
package com.jalvavio.pyramidengine.render.view.util

import com.jalvavio.pyramidengine.render.view.View

interface AnimationEventListener {
    fun onUpdate(counter : Float)
    fun onStart(v : View)
    fun onEnd()
}
