/*
 * Abstract game logic; Base passes the instance to its Updater each frame.
 */
package com.jalvavio.pyramidengine.game

abstract class Game{

	abstract fun update()


}
