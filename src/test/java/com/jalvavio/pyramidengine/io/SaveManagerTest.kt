/*
 * Saves a Savable through SaveManager and loads it back by the location that the Savable reports.
 */
package com.jalvavio.pyramidengine.io

import com.jalvavio.pyramidengine.io.util.Savable
import com.jalvavio.reversi.GameHarness
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class SaveManagerTest {
    /**
     * A data class, so equals compares both maps and the loaded object can be checked against the
     * saved one in a single assertion.
     */
    data class Slot(val strings: HashMap<String, String> = HashMap(), val ints: HashMap<String, Int> = HashMap()) : Savable {
        override fun save(key: String, value: String) { strings[key] = value }
        override fun save(key: String, value: Int) { ints[key] = value }
        override fun loadString(key: String) = strings[key]
        override fun loadInt(key: String) = ints[key]
        override fun getSaveLocation() = "saves/engine-slot.bin"
    }

    @Test
    fun `a saved Savable loads back equal from its location`() = GameHarness.onRender {
        val manager = SaveManager(GameHarness.main)
        val slot = Slot().apply { save("name", "ada"); save("level", 3) }
        manager.save(slot)
        // The path string must match getSaveLocation, since load is given the location rather than
        // the slot.
        assertEquals(slot, manager.load("saves/engine-slot.bin"))
        Unit
    }
}
