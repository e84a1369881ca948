package com.jalvavio.pyramidengine.util

/**
 * What the start hands to Base: the font file name under font/, the design size in virtual units,
 * whether logging is on, and the tag logs are written with.
 */
class Config(val font: String, val width: Float, val height: Float, val debug: Boolean, val TAG: String)
