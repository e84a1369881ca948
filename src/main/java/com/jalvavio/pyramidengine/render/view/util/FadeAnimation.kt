/*
 * Fades a View's alpha between alphaLow and alphaHigh, rising or falling by goingUp, by installing
 * its own listener on the base Animation. At start it sets limit to length plus delay and, if
 * setInitAlpha is set, the starting alpha. Each frame then interpolates once past the delay, and
 * the end sets the final alpha exactly.
 */
package com.jalvavio.pyramidengine.render.view.util

import com.jalvavio.pyramidengine.render.view.View

class FadeAnimation(v: View, val goingUp : Boolean) : Animation(v) {
    var length = 30
    var delay = 0
    var setInitAlpha = true

    var alphaLow = 0f
    var alphaHigh = 1f

    init {
        listener = object : AnimationEventListener {
            override fun onStart(v : View) {
                // length and delay are read only here, so changes to them apply from the next
                // start.
                limit = length + delay
                if(setInitAlpha) {
                    if (goingUp)
                        v.setAlpha(alphaLow)
                    else
                        v.setAlpha(alphaHigh)
                }
            }

            override fun onUpdate(counter: Float) {
                // Alpha holds until the counter passes delay. With delay 10 and length 30, counter
                // 25 gives 15/30, halfway between alphaLow and alphaHigh.
                if (counter > delay) {
                    if (goingUp)
                        v.setAlpha(alphaLow + (counter - delay) / (limit.toFloat() - delay) * (alphaHigh - alphaLow))
                    else
                        v.setAlpha(alphaHigh - (counter - delay) / (limit.toFloat() - delay) * (alphaHigh - alphaLow))
                }
            }
            override fun onEnd() {
                if (goingUp)
                    v.setAlpha(alphaHigh)
                else
                    v.setAlpha(alphaLow)
            }
        }
    }
}
