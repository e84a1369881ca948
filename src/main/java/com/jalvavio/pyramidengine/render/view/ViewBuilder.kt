/*
 * Builds the engine's view types by pulling the shared resolution, renderer, font, string, sound
 * and asset services from one Base, so callers pass only what differs per view. Shorter overloads
 * fill in defaults: text size FontManager.SIZE_SMALL and managed = true.
 */
package com.jalvavio.pyramidengine.render.view

import com.jalvavio.pyramidengine.Base
import com.jalvavio.pyramidengine.io.FontManager

class ViewBuilder(val base: Base) {

    /**
     * The full form; the other buildTextView overloads pass the same services and differ only in
     * the size and managed values they supply.
     */
    fun buildTextView(size: Int, content: String,
                                    managed: Boolean): TextView {
        return TextView(base.res, base.render, base.string, base.font,
                size, content, managed)
    }

    fun buildTextView(size: Int, content: String): TextView {
        return TextView(base.res, base.render, base.string, base.font,
                size, content, true)
    }

    fun buildTextView(content: String): TextView {
        return TextView(base.res, base.render, base.string, base.font,
                FontManager.SIZE_SMALL, content, true)
    }

    fun buildComplexTextView(): ComplexTextView {
        return ComplexTextView(base.res, base.render, base.font)
    }

    fun buildTextView(content: String, managed: Boolean): TextView {
        return TextView(base.res, base.render, base.string, base.font,
                FontManager.SIZE_SMALL, content, managed)
    }

    fun buildImageView(content: String): ImageView {
        return ImageView(base.res, base.render, base.asset, content)
    }

    fun buildAnimatedImageView(content: String, rows: Int, columns: Int): AnimatedImageView {
        return AnimatedImageView(base.res, base.render, base.asset, content,
                rows, columns)
    }

    fun buildPixMapViewRectangle(width: Float, height: Float): PixMapView {
        return PixMapView(base.res, base.render, width, height, PixMapView.SHAPE_RECTANGLE, base.asset)
    }

    /**
     * A square is the rectangle shape with size used for both width and height.
     */
    fun buildPixMapViewSquare(size: Float): PixMapView {
        return PixMapView(base.res, base.render, size, size,
                PixMapView.SHAPE_RECTANGLE, base.asset)
    }

    /**
     * Size becomes both width and height, so the circle's bounds are a size-by-size square.
     */
    fun buildPixMapViewCircle(size: Float): PixMapView {
        return PixMapView(base.res, base.render, size, size,
                PixMapView.SHAPE_CIRCLE, base.asset)
    }

    fun buildButtonView(width: Float, height: Float): ButtonView {
        return ButtonView(base.res, base.render, base.sound,
                base.string, base.font,
                base.asset, width, height)
    }

    /**
     * Argument order differs from the other constructors here: the asset path comes first, ahead
     * of base.asset.
     */
    fun buildIconButtonView(asset: String): IconButtonView {
        return IconButtonView(asset, base.asset, base.sound,
                base.font,
                base.string, base.res, base.render)
    }

}
