/*
 * Full-screen end-of-game overlay: a translucent dark backdrop, a centred result message and 16
 * fireworks. set() chooses the message and either starts or stops the fireworks. A touch that
 * starts and ends on this layout calls parent.setGameFinishDialog, and every touch is reported as
 * handled.
 */
package com.jalvavio.reversi.screen.layout.dialog

import com.badlogic.gdx.math.MathUtils
import com.jalvavio.pyramidengine.render.layout.Layout
import com.jalvavio.pyramidengine.render.view.util.FadeAnimation
import com.jalvavio.reversi.screen.MainScreen
import com.jalvavio.reversi.screen.view.FireworkView

class GameEndedLayout(layer: Int, val parent: MainScreen): Layout(layer, parent){
    
    private val text = viewBuilder.buildTextView("",false)
    private val fireworks = ArrayList<FireworkView>()
    private val bg = viewBuilder.buildImageView("pixel")
    private var touchDownOnHere = false
    
    init {
        // A dark grey pixel stretched over the screen. Its show and hide fades top out at alpha
        // 0.5, so the board stays visible underneath.
        bg.setColor(33f / 255f, 33f / 255f, 33f / 255f)
        bg.setSize(res.width, res.height)
        bg.setPos(0f, 0f)
        (bg.onShowAnimation as FadeAnimation).alphaHigh = 0.5f
        (bg.onHideAnimation as FadeAnimation).alphaHigh = 0.5f
        for(i in 0 until 16)
            fireworks.add(FireworkView(res, parent.base.render, parent.base.sound, viewBuilder))
        
        addView(bg)
        addView(text)
        for(i in fireworks)
            addView(i)
    }
    
    /**
     * The message is chosen in this order: a draw gives "vic_0". Local multiplayer always names
     * the winner, even when playerWins is true. Otherwise a win gives "vic_2" and a loss names the
     * winner.
     */
    fun set(playerWins: Boolean, winnerName: String, gameState: Int, draw: Boolean){
        if(draw)
            text.setContent(parent.base.string.getString("vic_0"), false)
        else
        if(gameState == MainScreen.GAME_LOCAL_MP)
            text.setContent(parent.base.string.getString("vic_1_prefix") + winnerName + " " + parent.base.string.getString("vic_1"), false)
        else{
            if(playerWins){
                text.setContent(parent.base.string.getString("vic_2"), false)
            }else{
                text.setContent(parent.base.string.getString("vic_1_prefix") + winnerName + " " + parent.base.string.getString("vic_1"), false)
            }
        }
        text.setCenterScreen()
        
        // Each firework fires at a random x in [0, width] with a delay of index*30: 0 for the
        // first and 450 for the sixteenth. It is then set to continuous. On a loss, all of them
        // are stopped.
        if(playerWins){
            fireworks.forEachIndexed { index, firework ->
                firework.fire(MathUtils.random(0f,res.width),index*30)
                firework.removeCurrentDelay()
                firework.continuous = true
            }
        }else{
            fireworks.forEachIndexed { _, firework ->
                firework.stop()
                firework.continuous = false
            }
        }
        
    }
    
    /**
     * Clears the touch flag, so a release left over from before the overlay appeared cannot
     * dismiss it. It also halts any firework still firing.
     */
    override fun onShow() {
        super.onShow()
        touchDownOnHere = false
    
        fireworks.forEach {
            if(it.firing){
                it.stop()
                it.stopAllAnimations()
            }
        }
    }
    
    /**
     * Marks that the press began here. onTouchUp only moves on to the finish dialog when this flag
     * is set.
     */
    override fun onTouchDown(x: Float, y: Float): Boolean {
        super.onTouchDown(x, y)
        touchDownOnHere = true
        return true
    }
    
    override fun onTouchDragged(x: Float, y: Float): Boolean {
        super.onTouchDragged(x, y)
        return true
    }
    
    override fun onTouchUp(x: Float, y: Float): Boolean {
        super.onTouchUp(x, y)
        if(touchDownOnHere){
            parent.setGameFinishDialog()
        }
        return true
    }
    
    override fun updateLayout() {
    }
}
