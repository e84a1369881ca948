/*
 * Writes Savable objects to local storage with Kryo and reads them back. The class name is stored
 * with each object, so load rebuilds the right type without being told it.
 */
package com.jalvavio.pyramidengine.io

import com.badlogic.gdx.Gdx
import com.esotericsoftware.kryo.Kryo
import com.esotericsoftware.kryo.io.Input
import com.esotericsoftware.kryo.io.Output
import com.jalvavio.pyramidengine.Base
import com.jalvavio.pyramidengine.io.util.Savable

class SaveManager(val base: Base) {
    private val kryo = Kryo()

    fun load(location: String): Savable? {
        val handle = Gdx.files.local(location)
        val input = Input(handle.read())
        return input.use { kryo.readClassAndObject(it) as Savable? }
    }

    fun save(save: Savable){
        try{
            val handle = Gdx.files.local(save.getSaveLocation())
            val output = Output(handle.write(false))
            kryo.writeClassAndObject(output, save)
            output.close()
        }catch(e: Exception){
            // Write failures are printed and not passed to the caller.
            e.printStackTrace()
        }


    }

}
