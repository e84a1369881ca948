/*
 * Turns raw touch, key and gesture events into calls on Base, tracking one primary pointer at a
 * time. init installs this object ahead of a GestureDetector in a multiplexer, so the detector
 * only sees events this class returns false for. Touch coordinates are flipped so y grows upward,
 * and drags are passed on while a zoom still holds pointers down. Keys reach Base only after they
 * are registered with addKey, except the back key.
 */
package com.jalvavio.pyramidengine.io

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.InputMultiplexer
import com.badlogic.gdx.input.GestureDetector
import com.badlogic.gdx.math.Vector2
import com.jalvavio.pyramidengine.Base
import com.jalvavio.pyramidengine.io.util.InputAdapter

class InputManager(private val base: Base) : InputAdapter() {
    var lastPointer: Int = 0
        private set
    private var zooming = false
    /**
     * Single slot holding the pointer that owns touch input, or -1 when it is free.
     */
    private val pointerIds = intArrayOf(-1)
    private val keyCodes = ArrayList<Int>()
    /**
     * Every pointer currently down; when it empties, the zoom flag is cleared.
     */
    private var zoomPointerIds = ArrayList<Int>()
    var lastPos = Vector2()
        private set

    fun init(){
        val multiplexer = InputMultiplexer()
        val gesture = GestureDetector(this)

        multiplexer.addProcessor(this)
        multiplexer.addProcessor(gesture)

        Gdx.input.inputProcessor = multiplexer
    }

    fun addKey(keycode: Int){
        // Duplicates are ignored, so each key appears once.
        if(keyCodes.contains(keycode))
            return
        keyCodes.add(keycode)
    }

    fun removeKey(keycode: Int){
        keyCodes.remove(keycode)
    }

    override fun touchUp(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
        zoomPointerIds.remove(pointer)
        if (zoomPointerIds.isEmpty()) {
            zooming = false
        }
        var ownsPointer = false
        for ((index, pointerId) in pointerIds.withIndex()) {
            if (pointerId == pointer) {
                pointerIds[index] = -1
                ownsPointer = true
                break
            }
        }
        if (ownsPointer) {
            lastPointer = pointer
            if(base.res.isLandscape){
                // Screen y runs downward, so it is flipped: with a height of 800, screenY 100
                // becomes 700.
                base.onTouchUp(screenX.toFloat(), (Gdx.graphics.height - screenY).toFloat())
            }else{
                base.onTouchUp(screenX.toFloat(), (Gdx.graphics.height - screenY).toFloat())
            }
            lastPos.set(screenX.toFloat(), (Gdx.graphics.height - screenY).toFloat())
            return true
        }

        return false
    }

    override fun touchDragged(screenX: Int, screenY: Int, pointer: Int): Boolean {
        // While a zoom is active and any pointer is still down, drags are passed on unhandled.
        if (zooming) {
            if (!zoomPointerIds.isEmpty()) {
                return false
            }
        }
        if (pointerIds.contains(pointer)) {
            lastPointer = pointer
            if(base.res.isLandscape){
                base.onTouchDragged(screenX.toFloat(), (Gdx.graphics.height - screenY).toFloat())
            }else{
                base.onTouchDragged(screenX.toFloat(), (Gdx.graphics.height - screenY).toFloat())
            }
            lastPos.set(screenX.toFloat(), (Gdx.graphics.height - screenY).toFloat())
            return true
        }
        return false
    }

    override fun touchDown(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
        // Every pointer is recorded for zoom tracking before the check, even one this class then
        // ignores.
        zoomPointerIds.add(pointer)
        // When the slot is taken, returning false lets the gesture detector handle this pointer.
        if (allActive()) {
            return false
        }
        if(pointerIds[0] == -1)
            pointerIds[0] = pointer
        lastPointer = pointer
        if(base.res.isLandscape){
            base.onTouchDown(screenX.toFloat(), (Gdx.graphics.height - screenY).toFloat())
        }else{
            base.onTouchDown(screenX.toFloat(), (Gdx.graphics.height - screenY).toFloat())
        }
        lastPos.set(screenX.toFloat(), (Gdx.graphics.height - screenY).toFloat())
        return true
    }

    override fun keyUp(keycode: Int): Boolean {
        for(c in keyCodes){
            if(c == keycode){
                base.onKeyUp(keycode)
                return true
            }
        }
        return false
    }

    override fun keyDown(keycode: Int): Boolean {
        // Back is always sent to the current screen, whether or not it was registered.
        if(keycode == Input.Keys.BACK) {
            base.screen.onBackPressed()
            return true
        }

        for(c in keyCodes){
            if(c == keycode){
                base.onKeyDown(keycode)
                return true
            }
        }
        return false
    }

    override fun zoom(initialDistance: Float, distance: Float): Boolean {
        zooming = true
        // The third argument is the change in distance: from 100 to 150 it is 50.
        return base.onZoom(initialDistance, distance, distance - initialDistance)
    }

    private fun allActive(): Boolean {
        return !pointerIds.contains(-1)
    }

    private fun allInActive(): Boolean {
        return pointerIds.contains(-1)
    }

    override fun longPress(x: Float, y: Float): Boolean {
        return false
    }

    override fun pinch(initialPointer1: Vector2, initialPointer2: Vector2, pointer1: Vector2, pointer2: Vector2): Boolean {
        return false
    }
}
