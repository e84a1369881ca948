/*
 * Holds one render layer's views and keeps a cached subset to draw, refreshed as the camera moves.
 * views is the full set; fullRecalc rebuilds renderableViews (in camera bounds) and proximityViews
 * (near the camera), while smaller camera moves only re-test the proximity list. Layers whose id
 * marks them as UI or background skip this culling and draw whatever addView admitted. render
 * draws renderableViews in list order.
 */
package com.jalvavio.pyramidengine.render.renderer

import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.math.Vector2
import com.jalvavio.pyramidengine.Base
import com.jalvavio.pyramidengine.Resolution
import com.jalvavio.pyramidengine.render.view.View
import java.util.ConcurrentModificationException

class Layer(val id: Int){

    /**
     * UI and background layers are never culled by recalcRenderableViews.
     */
    private val isUI = id <= Renderer.LAYER_UI || id == Renderer.LAYER_BG

    private val views = LinkedHashMap<Long, View>()

    private val proximityViews = ArrayList<View>()
    private val renderableViews = ArrayList<View>()

    /**
     * Starting far from the origin means the first recalc with a camera near the origin does a
     * full pass.
     */
    private var lastFullCamBoundsCalcPos = Vector2(9999f, 9999f)
    private var lastProximCalcPos = Vector2(9999f, 9999f)

    fun render(batch : SpriteBatch){
        try {
            // If the list changes during iteration, the exception is swallowed and this layer
            // draws no further views that frame.
            for (v in renderableViews)
                v.render(batch)
        }catch (e : ConcurrentModificationException){
        }
    }

    fun recalcRenderableViews(camera : OrthographicCamera, res : Resolution){
        if(isUI) return
        //full recalc on camera move
        if(Vector2.dst(camera.position.x, camera.position.y, lastFullCamBoundsCalcPos.x, lastFullCamBoundsCalcPos.y) > res.width*(camera.zoom*2)/2){
            lastFullCamBoundsCalcPos.set(camera.position.x, camera.position.y)
            fullRecalc()
        }else if(Vector2.dst(camera.position.x, camera.position.y, lastProximCalcPos.x, lastProximCalcPos.y) > res.width*(camera.zoom*2)/8){
            lastProximCalcPos.set(camera.position.x, camera.position.y)
            for(v in proximityViews){
                v.calcInCameraBounds()
                if(v.inCamBounds && !renderableViews.contains(v))
                    renderableViews.add(v)
            }
        }
    }

    fun addView(v : View){
        views.put(v.id, v)
        // Only camera bounds are tested here, so the view enters proximityViews only at the next
        // fullRecalc.
        v.calcInCameraBounds()
        if(v.inCamBounds)
            renderableViews.add(v)
    }

    fun removeView(v : View){
        views.remove(v.id)
        renderableViews.remove(v)
        proximityViews.remove(v)
    }

    fun reset(){
        views.clear()
        renderableViews.clear()
        proximityViews.clear()
    }

    fun fullRecalc(){
        renderableViews.clear()
        proximityViews.clear()
        for(v in views){
            v.value.calcInCameraBounds()
            v.value.calcInProximityBounds()
            if(v.value.inCamBounds)
                renderableViews.add(v.value)
            if(v.value.inProximityBounds)
                proximityViews.add(v.value)
        }
    }

    fun report(){
        if(Base.DEBUG) Base.log("full check for layer $id. ${views.size} views, ${renderableViews.size} renderable, ${proximityViews.size} proxim")
    }
}
