/*
 * Stores and loads String and Int values by key; loads may return null.
 */
package com.jalvavio.pyramidengine.io.util

interface Savable {
	fun save(key: String, value: String)

	fun save(key: String, value: Int)

	fun loadString(key: String): String?

	fun loadInt(key: String): Int?

	fun getSaveLocation(): String
}
