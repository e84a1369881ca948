/*
 * Loads UI strings for the device language from string/strings_<lang>.xml and serves them by id.
 * load collects the language codes from the file names and falls back to en when the device
 * language has no file. It then reads the id and content of each string element.
 */
package com.jalvavio.pyramidengine.io

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.utils.XmlReader
import java.util.HashMap
import java.util.Locale

class StringManager() {
    private var lang = Locale.getDefault().language
    private val langs = mutableSetOf("en")
    private val strings = HashMap<String, String>()

    fun load() {
        val handle = Gdx.files.internal("string")
        if(!handle.exists()) return

        val handles = handle.list()

        for(file in handles){
            val name = file.nameWithoutExtension()
            // For example, strings_de.xml yields de.
            addLang(name.substringAfter("_"))
        }

        loadLang(Gdx.files.internal(getLoadPath()))
    }

    private fun loadLang(fileHandle: FileHandle) {
        val reader = XmlReader()
        val root: XmlReader.Element? = reader.parse(fileHandle)
        val stringElements = root!!.getChildrenByName("string")
        strings.clear()
        for (element in stringElements) {
            strings.put(element.getAttribute("id"), element.getAttribute("content"))
        }
    }

    private fun getLoadPath(): String {
        if (!langs.contains(lang)) {
            lang = "en"
        }
        return "string/strings_$lang.xml"
    }

    private fun addLang(language: String) {
        langs.add(language)
    }

    fun getString(id: String): String {
        // Unknown ids get this placeholder text, and so does every id if no string folder exists.
        return strings[id] ?: "ERR: string not found!"
    }
}
