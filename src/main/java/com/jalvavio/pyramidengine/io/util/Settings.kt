/*
 * Writes typed values to a libGDX Preferences store, accepting only keys a subclass listed in
 * intKeys or booleanKeys; each accepted write is flushed to storage and then update is called.
 */
package com.jalvavio.pyramidengine.io.util

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Preferences


abstract class Settings(path: String) {

    /**
     * Gdx.app must exist before a subclass is constructed.
     */
    protected val preferences: Preferences = Gdx.app.getPreferences(path)

    protected val intKeys = ArrayList<String>()
    protected val booleanKeys = ArrayList<String>()

    abstract fun update()
    abstract fun init()

    fun setValue(key: String, value: Boolean) {
        // A key not listed as Boolean is dropped without error.
        if(isKeyBoolean(key)) {
            preferences.putBoolean(key, value)
            preferences.flush()
            update()
        }
    }

    fun setValue(key: String, value: Int) {
        if(isKeyInt(key)) {
            preferences.putInteger(key, value)
            preferences.flush()
            update()
        }
    }

    fun toggleValue(key: String) {
        if(isKeyBoolean(key)) {
            // An unset key reads as false, so its first toggle stores true.
            setValue(key, !preferences.getBoolean(key))
        }
    }

    private fun isKeyBoolean(key: String): Boolean {
        for(string in booleanKeys){
            if(string == key)
                return true
        }
        return false
    }

    private fun isKeyInt(key: String): Boolean {
        for(string in intKeys){
            if(string == key)
                return true
        }
        return false
    }
}
