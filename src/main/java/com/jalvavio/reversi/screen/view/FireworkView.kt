/*
 * Animates one firework of 16 particles that share a single 1×1 pixel image, drawn once per
 * particle with that particle's position and alpha. fire sets the launch x, a frame delay, a
 * random height, a speed set and a colour; update then steps the particles one frame at a time
 * through a wait, a rising column, a squeeze and a radial burst that falls and fades. When the
 * fade ends, stop clears firing, or with continuous set relaunches at a random x with the same
 * delay.
 */
package com.jalvavio.reversi.screen.view

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.math.Vector2
import com.jalvavio.pyramidengine.Resolution
import com.jalvavio.pyramidengine.io.SoundManager
import com.jalvavio.pyramidengine.render.renderer.Renderer
import com.jalvavio.pyramidengine.render.view.View
import com.jalvavio.pyramidengine.render.view.ViewBuilder

class FireworkView(res: Resolution, render: Renderer, private val sound: SoundManager, vb : ViewBuilder) : View(res, render){

    private val pixel = vb.buildImageView("pixel")

    private val amount = 16
    private val alphas= Array<Float>(amount) { 0f }
    private val pos = Array<Vector2>(amount) { Vector2() }

    private var speed = 0f
    private var explSpeed = 1f

    /**
     * Vertical drift shared by every particle in the burst; it starts at 0.3 and drops 0.02 per
     * frame, so the burst rises briefly and then sinks.
     */
    private var deltaY = 1f

    private var counter = 0
    private var fireHeight: Int = 120

    private var delay = 0
    private var origDelay = 0

    var firing = false
        private set

    var continuous = false

    init{
        pixel.setSize(1f, 1f)
        setSize(1f, 1f)
    }

    override fun draw(batch: SpriteBatch){
        if(!firing)
            return
        for(i in 0..<amount){
            set(i)
            pixel.draw(batch)
        }
    }

    override fun update(){
        super.update()


        if(firing){


            // The column turns visible at alpha 0.2 only when the delay counts down to 0 here; a
            // fire with delay 0 never takes this branch, so the column stays at alpha 0 until the
            // burst.
            if(delay > 0){
                delay--

                if(delay == 0){
                    for(i in alphas.indices){
                        alphas[i] = .2f
                    }
                }

                return
            }

            counter++


            if(fireHeight - counter == 20) {
                sound.playSound("firew_start")
            } else if(counter == fireHeight+5){
                sound.playSound("firew" + MathUtils.random(1, 4))
            }


            // Every particle climbs speed units per frame, e.g. fireHeight 100 with speed 2 lifts
            // the column 200 units.
            if(counter < fireHeight){
                for(i in pos.indices){
                    pos[i].y += speed
                }
            } else if(fireHeight <= counter && fireHeight + 8 >= counter){


                // pos.last() starts highest (y = 15), so lower particles climb 2 units per frame
                // toward it, bunching the column over nine frames before the burst.
                for(i in pos.indices){
                    if(pos[i].y < pos.last().y)
                        pos[i].y+=2
                }

                if(counter!=fireHeight+8) return

                for(i in alphas.indices){
                    alphas[i] = 1f
                }
                deltaY = .3f

            } else {

                deltaY-=.02f
                deltaY.coerceAtLeast(-2f)

                for(i in pos.indices){
                    // Particle i moves along angle i × 22.5° (360 / 16), sine for x and cosine for
                    // y, so the 16 spread evenly around a circle.
                    val angleStep = 360f/ pos.size
                    pos[i].set(pos[i].x+explSpeed* MathUtils.sinDeg(i*angleStep),pos[i].y+explSpeed* MathUtils.cosDeg(angleStep*i) + deltaY)
                }

                // Fading starts 61 frames after the peak; at 0.1 per frame from 1, the first alpha
                // reaches about zero after ten frames and stop runs.
                if(counter>fireHeight+60){
                    for(i in alphas.indices){
                        alphas[i]-= .1f
                    }
                }

                if(alphas.first() <= 0f)
                    stop()
            }

        }
    }

    fun stop(){
        firing = false
        if(continuous){
            firing = true
            fire(MathUtils.random(0f, res.width), origDelay)
        }
    }

    /**
     * Sets 1 rather than 0 so the next update still reaches the branch that makes the column
     * visible.
     */
    fun removeCurrentDelay(){
        delay = 1
    }

    fun fire(x: Float, delay: Int){
        this.delay = delay
        this.origDelay = delay

        // Before the variant below divides it, fireHeight lies between height/8 and height/2 − 16
        // frames.
        fireHeight = MathUtils.random(res.height.toInt()/8, res.height.toInt()/2 - amount)

        when(MathUtils.random(0, 2)){
            0 -> {
                explSpeed = 1f
                speed = 2f
            }
            1 -> {
                fireHeight /= 2
                explSpeed = 2f
                speed = 4f
            }
            2 -> {
                fireHeight /= 3
                explSpeed = .5f
                speed = 6f
            }
        }


        pixel.setColor(getColor())

        for(i in pos.indices){
            pos[i].set(x, 0f + i)
            alphas[i] = 0f
        }
        counter = 0
        firing = true
    }

    private fun set(i: Int){
        pixel.setAlpha(alphas[i])
        pixel.setPos(pos[i].x, pos[i].y)
    }

    private fun getColor() : Color{
        return when(MathUtils.random(10)) {
            0 -> Color.GOLD
            1 -> Color.GREEN
            2 -> Color.BLUE
            3 -> Color.CHARTREUSE
            4 -> Color.NAVY
            5 -> Color.SCARLET
            6 -> Color.CYAN
            7 -> Color.VIOLET
            8 -> Color.ROYAL
            9 -> Color.MAROON
            10 -> Color.RED
            else -> Color.MAGENTA
        }
    }
}
