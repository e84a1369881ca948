/*
 * Shows a canvas of pixels kept in an RGBA pixmap and drawn through a sprite whose texture is
 * built from that pixmap. Callers paint rectangles, single pixels or regions copied from assets
 * into the pixmap, then call reset so the edits show. With the circle shape, pixels outside the
 * inscribed circle are painted opaque black at creation and on every reset, and single-pixel
 * writes there are refused. Drawing can be clipped to a scissor rectangle built from fractions of
 * the view's bounds.
 */
package com.jalvavio.pyramidengine.render.view

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.math.Rectangle
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack
import com.badlogic.gdx.utils.Disposable
import com.jalvavio.pyramidengine.Resolution
import com.jalvavio.pyramidengine.io.AssetManager
import com.jalvavio.pyramidengine.render.renderer.Renderer
import com.jalvavio.pyramidengine.render.view.util.FadeAnimation

/**
 * width and height are truncated to whole pixels for the pixmap; the pixmap starts filled with
 * white.
 */
class PixMapView(res: Resolution, render: Renderer, width: Float, height: Float, val shape: Int, private val assetManager: AssetManager): View(res, render), Disposable {

	companion object {
		val SHAPE_RECTANGLE = 0
		val SHAPE_CIRCLE = 1
	}

	private val pixmap: Pixmap
	private var texture: Texture

	init {
		onShowAnimation = FadeAnimation(this, true)
		onHideAnimation = FadeAnimation(this, false)
		pixmap = Pixmap(width.toInt(), height.toInt(), Pixmap.Format.RGBA8888)
		pixmap.setColor(Color.WHITE)
		pixmap.fill()
		texture = Texture(pixmap)

		setShape()

		create(texture)
	}

	private fun isAllowed(x: Int, y: Int, width: Int, height: Int): Boolean {
		// Only a 1x1 write on a circle view is tested; the radius is half the pixmap width.
		// Example: 10x10 pixmap, centre (5,5), pixel (0,0) is about 7.07 away, which is more than
		// 5, so it is refused.
		return shape != SHAPE_CIRCLE || width != 1 || height != 1 || !(Vector2.dst(pixmap.width.toFloat()/2f, pixmap.height.toFloat()/2f, x.toFloat(), y.toFloat()) > (pixmap.width/2))
	}

	fun setPixel(x: Int, y: Int, color: Color) {
		setSquare(x, y, 1, color)
	}

	fun setRectangle(x: Int, y: Int, width: Int, height: Int, color: Color) {
		// Negative positions or sizes are ignored without error.
		if(x < 0 || y < 0 || width < 0 || height < 0 || !isAllowed(x, y, width, height)) return

		pixmap.setColor(color)
		// y counts up from the bottom, but pixmap rows count down from the top. Example: height
		// 10, y=0, h=2 fills rows 8 and 9, the bottom edge.
		pixmap.fillRectangle(x, pixmap.height-y-height, width, height)
	}

	fun setSquare(x: Int, y: Int, size: Int, color: Color) {
		setRectangle(x, y, size, size, color)
	}

	fun setPixmap(assetSrc: String, x: Int, y: Int) {
		addCustomPixmapIfNeeded(assetSrc)
		// Each asset path is loaded once and cached, so later calls reuse its pixmap.
		customPixMaps.filter { it.assetSrc == assetSrc }.firstOrNull()?.drawOn(pixmap, x, y)
	}

	private fun addCustomPixmapIfNeeded(assetSrc: String) {
		if(customPixMaps.map { it.assetSrc }.contains(assetSrc)) return
		customPixMaps.add(CustomPixMap(assetSrc, assetManager))
	}

	/**
	 * Pixmap edits reach the screen only here, when a new texture is built from the pixmap. The
	 * sprite takes the new texture and keeps its tint, flip, rotation and place.
	 */
	fun reset() {
		val x = x
		val y = y
		// Repaints the black outside of the circle, which rectangle edits may have covered.
		setShape()
		// The old texture is freed before the new one replaces it.
		texture.dispose()
		texture = Texture(pixmap)
		sprite.texture = texture
		setPos(x, y)
	}

	private fun setShape() {
		if(shape == SHAPE_CIRCLE) {
			pixmap.setColor(0f, 0f, 0f, 1f)
			for(y in 0 until pixmap.height) {
				for(x in 0 until pixmap.width) {
					if(isAllowed(x, y, 1, 1)) continue
					// Same bottom-up row flip as setRectangle.
					pixmap.fillRectangle(x, pixmap.height-y-1, 1, 1)
				}
			}
		}

	}

	var flipX = false
		private set
	var flipY = false
		private set

	protected lateinit var sprite: Sprite
	var clip: Boolean = false
	private val scissors = Rectangle()
	private val clipBounds = Rectangle()

	private val customPixMaps = arrayListOf<CustomPixMap>()

	private lateinit var color: Color
	var setColor = false
		private set

	private fun create(texture: Texture) {
		// create sprite
		sprite = Sprite(texture)
		sprite.setOriginCenter()

		// The scale applies around the centred origin, so setPos shifts the sprite to make up for
		// the growth.
		sprite.setScale(res.scale.toFloat())

		color = Color()
		color.set(sprite.color)
		// Called before and after setSize, because the upscale offset in setPos needs the final
		// width and height.
		setPos(0f, 0f)
		setSize(sprite.width, sprite.height)
		setPos(0f, 0f)
	}

	/**
	 * clip this sprite to the given bounds.
	 * @param width 0f - 1f
	 * @param height 0f - 1f
	 */
	fun setClipTo(width: Float, height: Float) {
		scissors.set(0f, 0f, 0f, 0f)

		clipBounds.set(x * res.scale, y * res.scale, this.width * res.scale, this.height * res.scale)
		// Only the size is scaled; the clip keeps the view's bottom-left corner. Example: 100 wide
		// with width 0.5 gives 50.
		clipBounds.setSize(clipBounds.width * width, clipBounds.height * height)

		// fix width
		if(clipBounds.width < 2f) {
			clipBounds.width = 2f
		}

		// The scissors are used only while clip is true.
		render.calcScissors(clipBounds, scissors, fixedToCamera)
	}

	/**
	 * clip this sprite to the given bounds.
	 * @param x 0f - 1f
	 * @param y 0f - 1f
	 * @param width 0f - 1f
	 * @param height 0f - 1f
	 */
	fun setClipTo(x: Float, y: Float, width: Float, height: Float) {
		scissors.set(0f, 0f, 0f, 0f)

		clipBounds.set(this.x * res.scale, this.y * res.scale, this.width * res.scale, this.height * res.scale)
		// x and y move the start inside the view. Example: 100 wide with x=0.25 starts 25 units
		// in.
		clipBounds.set(clipBounds.x + clipBounds.width * x, clipBounds.y + clipBounds.height * y, clipBounds.width * width, clipBounds.height * height)

		// fix width & height
		if(clipBounds.width < 2f) {
			clipBounds.width = 2f
		}
		if(clipBounds.height < 2f) {
			clipBounds.height = 2f
		}

		render.calcScissors(clipBounds, scissors, fixedToCamera)
	}

	override fun draw(batch: SpriteBatch) {
		// Fully transparent views are skipped.
		if(alpha == 0f) return

		sprite.setAlpha(alpha)
		drawSprite(batch)
	}

	private fun drawSprite(batch: SpriteBatch) {
		if (clip) {
			// Flushing first keeps earlier batched sprites unclipped; the second flush draws this
			// sprite before the scissor is popped.
			batch.flush()
			ScissorStack.pushScissors(scissors)
			sprite.draw(batch)
			batch.flush()
			ScissorStack.popScissors()
		} else
			sprite.draw(batch)
	}

	override fun setPos(x: Float, y: Float) {
		super.setPos(x, y)
		sprite.setPosition(this.x, this.y)

		// set pos if upscaled
		if(res.scale > 1) {
			// Example: scale 2, x=10, width 20 puts the sprite at 30; scaled about its centre at
			// 40, it spans 20 to 60, so its left edge lands at x*scale.
			sprite.setPosition(this.x * res.scale + width / 2f * (res.scale - 1), this.y * res.scale + height / 2f * (res.scale - 1))
		}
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
		this.flipX = flipX
		this.flipY = flipY
	}

	fun setColor(c: Color) {
		setColor(c.r, c.g, c.b)
	}

	fun setColor(r: Float, g: Float, b: Float) {
		// The stored colour is clamped and keeps the current alpha, so getColor matches what is
		// drawn.
		color.set(r.coerceIn(0f, 1f), g.coerceIn(0f, 1f), b.coerceIn(0f, 1f), alpha)
		sprite.setColor(r.coerceIn(0f, 1f), g.coerceIn(0f, 1f), b.coerceIn(0f, 1f), alpha)
	}

	fun getColor(): Color {
		return color
	}

	override fun setAlpha(a: Float) {
		super.setAlpha(a)

		color.a = alpha

		sprite.setAlpha(a)
	}

	override fun dispose() {
		customPixMaps.forEach { it.dispose() }
		customPixMaps.clear()
		texture.dispose()
		pixmap.dispose()
	}


	private class CustomPixMap(val assetSrc: String, assetManager: AssetManager): Disposable {
		private val region = assetManager.getTexture(assetSrc)
		private val pixmapOfRegionTexture: Pixmap

		init {
			// prepare must run before consumePixmap can return the pixel data.
			region.texture.textureData.prepare()
			pixmapOfRegionTexture = region.texture.textureData.consumePixmap()
		}

		fun drawOn(pixmap: Pixmap, x: Int, y: Int) {
			for(x2 in 0 until region.regionWidth) {
				for(y2 in 0 until region.regionHeight) {
					val color = pixmapOfRegionTexture.getPixel(region.regionX + x2, region.regionY + y2)
					// The destination is flipped so y counts from the bottom. Example: pixmap 64
					// high, region 16 high, y=0 fills rows 48 to 63.
					pixmap.drawPixel(x + x2, pixmap.height-y + y2 - region.regionHeight, color)
				}
			}
		}

		override fun dispose() {
			region.texture.dispose()
			pixmapOfRegionTexture.dispose()
		}
	}
}
