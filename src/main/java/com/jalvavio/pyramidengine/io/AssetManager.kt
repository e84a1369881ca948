/*
 * Loads a texture atlas and maps each region name to its region, so images are fetched by name;
 * load and dispose both release the textures held from before.
 */
package com.jalvavio.pyramidengine.io

import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.utils.Disposable

class AssetManager : Disposable {

    private val textures: HashMap<String, TextureRegion> = HashMap()

    fun load(fileHandle: FileHandle){
        textures.forEach { _, region ->
            region.texture.dispose()
        }
        textures.clear()
        val atlas = TextureAtlas(fileHandle)
        for(region in atlas.regions){
            textures[region.name] = region
        }
    }

    fun getTexture(key: String) : TextureRegion{
        // An unknown key makes this throw a NullPointerException.
        return textures[key]!!
    }

    override fun dispose() {
        textures.forEach { _, region ->
            region.texture.dispose()
        }
        textures.clear()
    }
}
