/*
 * Declares a class with no members, state, constructor parameters or behavior.
 */
package com.jalvavio.pyramidengine.game.map2

class ProcGenMap
