/*
 * A screen keeps at most one Layout per render layer, updates them each frame, and passes input to
 * them. Input goes from layer index 0 upward, and the first layout that consumes an event stops
 * the search. transitionToNextScreen hides every layout and starts a frame counter. updateLayouts
 * advances that counter, and once it reaches transitionLimit it hides this screen, calls onHide
 * and builds the next screen by reflection. Layouts given to setLayout or transitionLayout are
 * collected so that hide or dispose can release them.
 */
package com.jalvavio.pyramidengine.render.screen

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.utils.Disposable
import com.jalvavio.pyramidengine.Base
import com.jalvavio.pyramidengine.io.util.InputReceiver
import com.jalvavio.pyramidengine.render.layout.Layout

abstract class Screen(val base: Base, val nextScreenType: Class<out Screen>? ) : InputReceiver, Disposable {

        /**
         * Updated by the touch handlers to the layout that consumed the touch event, or null when
         * none did.
         */
        var lastLayoutWithTouchEvent:Layout? = null

        /**
         * One slot per render layer, indexed by Layout.layer, so a layout's layer must be below
         * amountOfLayers; empty slots are null and skipped.
         */
        val layouts = arrayOfNulls<Layout>(base.render.amountOfLayers)

        /**
         * Every layout ever set or targeted, without duplicates, so none is disposed twice by one
         * pass.
         */
        private val disposableLayouts = ArrayList<Layout>()

        private var transitioningScreen = false
        private var transitioningCounter = 0f
        /**
         * Length in 60 fps frames, so 30 lasts about half a second.
         */
        var transitionLimit = 30

        init {
            base.render.reset()
        }

        private fun setTransitioningScreen(value: Boolean) {
            this.transitioningCounter = 0f
            this.transitioningScreen = value
        }

        fun update() {
            updateLayouts()
            updateScreen()
        }

        abstract fun updateScreen()

        private fun updateLayouts() {
            for (layout in layouts){
                layout?.update()
            }

            if (transitioningScreen) {
                // Counter advances in frames at 60 fps
                transitioningCounter += Gdx.graphics.deltaTime * 60

                if (transitioningCounter >= transitionLimit) {
                    setTransitioningScreen(false)
                    hide()
                    this.onHide()
                    // nextScreenType needs a declared constructor taking exactly Base, or
                    // reflection throws; the !! holds because transitionToNextScreen returns early
                    // when it is null.
                    base.screen = nextScreenType!!.getDeclaredConstructor(Base::class.java).newInstance(base)
                }
            }
        }

        open fun onHide(){

        }

        fun hide() {
            for (layout in layouts){

                layout?.removeViews()
            }
            for(layout in disposableLayouts){
                layout.dispose()
            }
            disposableLayouts.clear()
        }

        fun show() {
            for (layout in layouts){

                layout?.addViews()
            }
        }

        /**
         * Without a next screen type this is a no-op, so the counter never starts.
         */
        fun transitionToNextScreen() {
            if (nextScreenType == null) {
                return
            }
            for (layout in layouts){

                layout?.hide()
            }
            setTransitioningScreen(true)
        }

        fun forceUpAllViews(){
            for (layout in layouts){

                layout?.forceUpAllButtonViews()
            }
        }

        abstract fun onBackPressed()

        fun setLayout(layout: Layout) {
            // The layout it replaces loses its views but is not disposed here; it stays in
            // disposableLayouts until hide or dispose.
            layouts[layout.layer]?.removeViews()
            layouts[layout.layer] = layout
            layouts[layout.layer]?.addViews()
            layouts[layout.layer]?.show()

            if (!disposableLayouts.contains(layout)) disposableLayouts.add(layout)
        }

    fun nullLayout(layer: Int){
        layouts[layer]?.removeViews()
        layouts[layer] = null
    }

        fun transitionLayout(from: Layout?, to: Layout?) {
            // Passing the same layout, or null twice, does nothing. Otherwise from is hidden with
            // to recorded as its nextLayout, and to is only queued for disposal, not placed in
            // layouts.
            if (from == to) return

            from?.transitioning = true
            from?.nextLayout = to
            from?.hide()

            if (to != null && !disposableLayouts.contains(to)) disposableLayouts.add(to)
        }
        fun transitionLayoutTo(layout: Layout) {
            // The source is whatever occupies the target's layer and may be null.
            transitionLayout(layouts[layout.layer], layout)
        }

        override fun onTouchDown(x: Float, y: Float): Boolean {

            for (layout in layouts) {

                if (layout?.onTouchDown(x, y) == true) {
                    lastLayoutWithTouchEvent = layout
                    return true
                }
            }
            // Cleared when no layout consumes the touch.
            lastLayoutWithTouchEvent = null
            return false
        }

        override fun onTouchUp(x: Float, y: Float): Boolean{
            for (layout in layouts) {

                if (layout?.onTouchUp(x, y) == true) {
                    // Releases all button views on every touch-up, consumed or not, so none stays
                    // pressed.
                    forceUpAllViews()
                    lastLayoutWithTouchEvent = layout
                    return true
                }
            }
            lastLayoutWithTouchEvent = null
            forceUpAllViews()
            return false
        }

        override fun onTouchDragged(x: Float, y: Float): Boolean{
            for (layout in layouts) {

                if (layout?.onTouchDragged(x, y) == true) {
                    lastLayoutWithTouchEvent = layout
                    return true
                }
            }
            lastLayoutWithTouchEvent = null
            return false
        }

        override fun onKeyDown(keycode: Int): Boolean{
            for (layout in layouts) {

                if (layout?.onKeyDown(keycode) == true) return true
            }
            return false
        }

        override fun onKeyUp(keycode: Int): Boolean{
            for (layout in layouts) {

                if (layout?.onKeyUp(keycode) == true) return true
            }
            return false
        }

        override fun onZoom(origDistance: Float, currentDistance: Float, delta: Float): Boolean{
            for (layout in layouts) {

                if (layout?.onZoom(origDistance, currentDistance, delta) == true) return true
            }
            return false
        }

        override fun dispose() {
            // Unlike hide, this keeps the list and the layer slots as they are.
            for (layout in disposableLayouts) layout.dispose()
        }

        fun onScaleChange(){
            for (layout in layouts) layout?.onScaleChange()
        }

}
