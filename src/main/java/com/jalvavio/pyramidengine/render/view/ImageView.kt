/*
 * ImageView draws one textured sprite for a view, scaled by the resolution, with fade animations
 * for showing and hiding, an optional tinted mask sprite drawn through drawMask, and optional
 * scissor clipping. The constructor and every create overload load a texture region from the asset
 * manager, then rebuild the sprite, the stored color and the view size. setPos maps view
 * coordinates into scaled screen coordinates for both the sprite and the mask. For clipping,
 * setClipTo must fill the scissor rectangle before draw runs with clip set, because draw only
 * pushes the rectangle that is already stored.
 */
package com.jalvavio.pyramidengine.render.view

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.math.Rectangle
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack
import com.jalvavio.pyramidengine.Resolution
import com.jalvavio.pyramidengine.io.AssetManager
import com.jalvavio.pyramidengine.render.renderer.Renderer
import com.jalvavio.pyramidengine.render.view.util.FadeAnimation

open class ImageView(res: Resolution, render: Renderer, private val assetManager: AssetManager, private var asset: String) : View(res, render) {
    /**
     * Assigned by the create call in init, so every later method can read it.
     */
    protected lateinit var sprite : Sprite
    var setColor = false
        private set

    protected open var maskSprite : Sprite? = null
    var flipX = false
        private set
    var flipY = false
        private set

    lateinit var color: Color
        private set

    var clip = false //whether this should be clipped / scissored

    private val scissors = Rectangle()
    private val clipBounds = Rectangle()

    init {
        create(assetManager.getTexture(asset))
    }

    private fun create(texture: TextureRegion) {
        onShowAnimation?.onEnd() //forceEnd the animation so it can be applied to a different sprite
        onHideAnimation?.onEnd()
        // A fresh pair of fades is bound to this view each time a texture is loaded.
        onShowAnimation = FadeAnimation(this, true)
        onHideAnimation = FadeAnimation(this, false)
        sprite = Sprite(texture)
        sprite.setOriginCenter()
        // The origin is set at the center before scaling, so the sprite grows around its middle.
        // setSize below stores the unscaled texture size.
        sprite.setScale(res.scale.toFloat())
        color = Color()
        color.set(sprite.color)
        setSize(sprite.width, sprite.height)
    }

    fun create(asset: String, rowsAmount: Int, columnsAmount: Int, row: Int, column: Int) {
        val texture = assetManager.getTexture(asset)
        // Splits the texture into an even grid. For example, a 256x128 texture with 4 rows and 2
        // columns gives 128x32 cells, so row 1, column 1 starts at (128, 32). Integer division
        // drops any leftover pixels.
        val region = TextureRegion(texture, column * (texture.regionWidth/columnsAmount), row * (texture.regionHeight/rowsAmount), texture.regionWidth/columnsAmount, texture.regionHeight/rowsAmount)
        // The name is stored, so a later create(asset) with the same name is skipped, even though
        // the sprite shows only one cell.
        this.asset = asset
        create(region)
    }

    open fun create(asset: String) {
        //dont init if the sprite has already been set to that asset
        if (this.asset != asset) {
            this.asset = asset
            create(assetManager.getTexture(asset))
        }
    }


    fun setClipTo(width: Float, height: Float) {
        scissors.set(0.0F, 0.0F, 0.0F, 0.0F)
        // The view's rectangle in scaled units. For example, a width of 50 at scale 2 gives 100.
        // Multiplying by the width fraction 0.5 then leaves 50.
        clipBounds.set(x * res.scale, y * res.scale, this.width * res.scale, this.height * res.scale)
        clipBounds.setSize(clipBounds.width*width, clipBounds.height*height)
        if (clipBounds.width < 2.0F) {
            clipBounds.setWidth(2.0F)
        }
        // The renderer turns clipBounds into screen scissors, taking fixedToCamera into account.
        render.calcScissors(clipBounds, scissors, fixedToCamera)
    }

    fun setClipTo(x: Float, y: Float, width: Float, height: Float) {
        scissors.set(0.0F, 0.0F, 0.0F, 0.0F)
        clipBounds.set(this.x * res.scale, this.y * res.scale, this.width * res.scale, this.height * res.scale)
        // The fractions are relative to the scaled view. For example, at a scaled width of 100, x
        // = 0.25 moves the clip start 25 to the right.
        clipBounds.set(clipBounds.x + clipBounds.width*x, clipBounds.y+clipBounds.height*y, clipBounds.width*width, clipBounds.height*height)
        if (clipBounds.width < 2.0F) {
            clipBounds.setWidth(2.0F)
        }

        if (clipBounds.height < 2.0F) {
            clipBounds.setHeight(2.0F)
        }
        render.calcScissors(clipBounds, scissors, fixedToCamera)
    }

    fun drawMask(batch: SpriteBatch) {
        if (maskSprite == null) return
        if (maskSprite!!.color.a <= 0.0F) return
        maskSprite!!.draw(batch)
    }

    override fun draw(batch: SpriteBatch) {
        // A view with alpha 0 is skipped entirely. Otherwise the sprite's alpha is synced every
        // frame.
        if (alpha != 0.0f) {
            sprite.setAlpha(this.alpha)
            drawSprite(batch)
        }
    }

    private fun drawSprite(batch: SpriteBatch) {
        if (clip) {
            // Flushing before the push keeps sprites batched earlier from being clipped. Flushing
            // again before the pop draws this sprite while the scissor is still active.
            batch.flush()
            ScissorStack.pushScissors(scissors)
            sprite.draw(batch)
            batch.flush()
            ScissorStack.popScissors()
        }
        else {
            sprite.draw(batch)
        }

    }

    override  fun setPos(x: Float, y: Float) {
        super.setPos(x, y)

        sprite.setPosition(this.x, this.y)

        if (res.scale > 1) {
            // setScale scales the sprite around its center, so the position is shifted to land the
            // visible left edge at x*scale. For example, x = 10, width 40 and scale 2 give 20 + 20
            // = 40, and scaling around center 60 draws the sprite from 20 to 100.
            sprite.setPosition(this.x * res.scale + (width / 2) * (res.scale - 1), this.y * res.scale + (height / 2) * (res.scale - 1))
        }

        // The mask tracks the sprite's final position.
        maskSprite?.setPosition(sprite.x, sprite.y)
    }

    override fun setSize(width: Float, height: Float) {
        super.setSize(width, height)

        sprite.setSize(width, height)
        setOriginCenter()
    }

    private fun setOriginCenter() {
        sprite.setOriginCenter()
    }

    fun setRotation(deg: Float) {
        sprite.rotation = deg
    }

    fun rotate(deg: Float) {
        sprite.rotate(deg)
    }
    fun flip(flipX: Boolean, flipY: Boolean) {
        sprite.setFlip(flipX, flipY)
        maskSprite?.setFlip(flipX, flipY)
        this.flipX = flipX
        this.flipY = flipY
    }

    fun setColor(c: Color) {
        setColor(c.r, c.g, c.b)
    }

    fun setColor(r: Float, g: Float, b: Float) {
        // Clamped RGB values are kept with the current alpha, both in color and on the sprite.
        color.set(r.coerceIn(0.0F, 1.0F), g.coerceIn(0.0F, 1.0F), b.coerceIn(0.0F, 1.0F), alpha)
        sprite.setColor(r.coerceIn(0.0F, 1.0F), g.coerceIn(0.0F, 1.0F), b.coerceIn(0.0F, 1.0F), alpha)
    }

    fun asset(): String {
        return asset
    }


    override fun setAlpha(a: Float) {
        super.setAlpha(a)
        // Keeps the stored color's alpha in step with the view's alpha.
        color.a = this.alpha
        sprite.setAlpha(a)
    }

    open fun initMask() {
        // The mask texture is looked up by adding a suffix to the current asset name.
        initMask("${asset}_mask")
    }

    fun nullMask() {
        maskSprite = null
    }

    fun initMask(maskAsset: String) {
        maskSprite = Sprite(assetManager.getTexture(maskAsset))
        maskSprite!!.setOriginCenter()
        maskSprite!!.setScale(res.scale.toFloat())
        // The mask starts fully transparent, so drawMask skips it until its alpha is raised.
        maskSprite!!.setColor(render.color424242.r, render.color424242.g, render.color424242.b, 0.0F)
        setMaskAlpha(0.0F)
        resetPos()
    }

    fun setMaskColor(r: Float, g: Float, b: Float) {
        maskSprite?.setColor(r, g, b, maskAlpha())
    }
    fun getMaskColor(): Color? {
        return maskSprite?.color
    }
    fun setMaskAlpha(a: Float) {
        if (maskSprite != null) {
            maskSprite!!.setColor(maskSprite!!.color.r, maskSprite!!.color.g, maskSprite!!.color.b, a)
        }
    }
    fun maskAlpha(): Float {
        if (maskSprite == null) return 0.0F
        return maskSprite!!.color.a
    }
    fun setMaskAlphaBy(a: Float) {
        if (maskSprite != null) {
            // A sum at or below zero settles at 0. For example, 0.1 plus -0.3 gives 0.
            if (maskSprite!!.color.a + a <= 0.0F) {
                setMaskAlpha(0.0F)
            }
            else {
                maskSprite!!.setColor(maskSprite!!.color.r, maskSprite!!.color.g, maskSprite!!.color.b, maskSprite!!.color.a + a)
            }
        }
    }

    override fun onScaleChange() {
        sprite.setOriginCenter()
        // Here the scale comes from scaleExtra, while create uses res.scale.
        sprite.setScale(res.scaleExtra.toFloat())
        color.set(sprite.color)
        setSize(sprite.width, sprite.height)
        maskSprite?.setOriginCenter()
        maskSprite?.setScale(res.scaleExtra.toFloat())

        resetPos()
        setAlpha(this.alpha)
    }

    override fun onSetZoom(zoom: Boolean) {
        val scaleExtra = res.scaleExtra
        if (zoom) {
            // Zooming loads the "_2zoom" variant of the asset in place of the current sprite.
            sprite = Sprite(assetManager.getTexture("${asset}_2zoom"))
        }
        else {
            sprite = Sprite(assetManager.getTexture(asset))
        }
        sprite.setOriginCenter()
        // Both sprites are scaled by the difference between scale and scaleExtra.
        sprite.setScale((res.scale-scaleExtra).toFloat())
        maskSprite?.setOriginCenter()
        maskSprite?.setScale((res.scale-scaleExtra).toFloat())
        // The new Sprite starts with its default color, which replaces any tint set through
        // setColor.
        color = Color()
        color.set(sprite.color)
        setSize(sprite.width, sprite.height)
        resetPos()
    }
}
