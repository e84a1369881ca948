/*
 * Drives a Settings subclass that registers one boolean and one int key, checking the stored
 * values, how many times update runs, and that mismatched or unknown keys change nothing.
 */
package com.jalvavio.pyramidengine.io.util

import com.jalvavio.reversi.GameHarness
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class SettingsTest {
    class GameSettings : Settings("engine-settings-test") {
        var sound = false
        var volume = 0
        var updates = 0

        init {
            booleanKeys.add("sound")
            intKeys.add("volume")
        }

        override fun init() {}

        override fun update() {
            sound = preferences.getBoolean("sound")
            volume = preferences.getInteger("volume")
            // Counting update calls lets the test tell which setValue and toggleValue calls took
            // effect.
            updates++
        }
    }

    @Test
    fun `a subclass's own keys are stored, toggled and read back, other keys ignored`() = GameHarness.onRender {
        val settings = GameSettings()
        settings.setValue("volume", 7)
        settings.toggleValue("sound")
        assertEquals(Triple(7, true, 2), Triple(settings.volume, settings.sound, settings.updates))
        // A second instance under the same preferences name reads the stored values back.
        assertEquals(7 to true, GameSettings().apply { update() }.let { it.volume to it.sound })
        settings.toggleValue("sound")
        assertFalse(settings.sound)
        settings.setValue("sound", 1)
        settings.setValue("volume", true)
        settings.toggleValue("volume")
        settings.setValue("other", 1)
        // Still 3 after the second toggle: an int sent to a boolean key, a boolean to an int key,
        // toggling an int key and an unknown key each leave the count unchanged.
        assertEquals(3, settings.updates)
    }
}
