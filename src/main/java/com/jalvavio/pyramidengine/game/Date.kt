/*
 * Simulated clock that starts at 12:00 on the current date and advances one minute per increment,
 * counting the steps; time() formats it as zero-padded HH:MM.
 */
package com.jalvavio.pyramidengine.game

import java.util.Calendar

class Date{

	private var date = Calendar.getInstance()

	var updates : Long = 0
		private set


	init {
		reset()
	}

	fun reset(){
		this.date = Calendar.getInstance()
		date[Calendar.HOUR_OF_DAY] = 12
		date[Calendar.MINUTE] = 0

		updates = 0
	}

	fun increment(){
		// A default Calendar is lenient, so minute 60 rolls over, e.g. 12:59 becomes 13:00.
		date[Calendar.MINUTE] = date[Calendar.MINUTE] + 1

		updates++
	}

	fun minutes() : Int{
		return date[Calendar.MINUTE]
	}

	fun hours() : Int{
		// Calendar.HOUR_OF_DAY is the 24-hour field.
		return date[Calendar.HOUR_OF_DAY]
	}

	fun time() : String{
		val hours = hours()
		val minutes = minutes()

		val hoursString = if(hours < 10) "0$hours" else "" + hours
		val minutesString = if(minutes < 10) "0$minutes" else "" + minutes

		return "$hoursString:$minutesString"
	}

}
