/*
 * Single-method click callback with no arguments or result.
 */
package com.jalvavio.pyramidengine.render.view.util

interface OnClickListener {
    fun onClick()
}
