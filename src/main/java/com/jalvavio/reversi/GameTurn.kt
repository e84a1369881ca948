/*
 * Holds one turn's Reversi state and converts it to and from UTF-8 JSON bytes. persist() writes
 * every field under a key matching the property name. unPersist() parses the bytes back, leaving
 * defaults for absent keys. It returns null only when decoding the bytes to a string throws.
 */
package com.jalvavio.reversi

import android.util.Log
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import org.json.JSONException
import org.json.JSONObject

class GameTurn {
    var lastMove : Int = 0
    var turnCounter : Int = 0
    var boardState : String = ""
    var creatorIsWhite : Boolean = false
    var timeLimited : Boolean = false
    var whiteSeconds = 0
    var blackSeconds = 0

    fun persist(): Array<Byte> {
        val json = JSONObject()
        try {
            json.put("lastMove", lastMove)
            json.put("turnCounter", turnCounter)
            json.put("boardState", boardState)
            json.put("creatorIsWhite", creatorIsWhite)
            json.put("timeLimited", timeLimited)
            json.put("whiteSeconds", whiteSeconds)
            json.put("blackSeconds", blackSeconds)
        } catch (e: JSONException) {
            Log.e(TAG, "error writing JSON!", e)
        }

        val s = json.toString()
        Log.d(TAG, "persisting: \n$s")
        // Converts to a boxed Array<Byte>; unPersist() unboxes it with toByteArray() before
        // decoding.
        return s.toByteArray(Charset.forName("UTF-8")).toTypedArray()
    }

    companion object {

        /**
         * Log tag shared with Main's debug logging.
         */
        const val TAG = "Ultra Reversi Online"

        fun unPersist(byteArray: Array<Byte>): GameTurn? {
            val s = try {
                String(byteArray.toByteArray(), Charset.forName("UTF-8"))
            } catch (e: UnsupportedEncodingException) {
                Log.e(TAG, "error in unPersist()", e)
                return null
            }

            Log.d(TAG, "unpersisting: \n$s")
            // Fields start at their declared defaults: zeros, an empty board string and false.
            val turn = GameTurn()

            // A parse error or wrongly typed value is logged, and the partly filled turn is still
            // returned rather than null.
            try {
                val json = JSONObject(s)


                if(json.has("lastMove")) {
                    turn.lastMove = json.getInt("lastMove")
                }
                if(json.has("turnCounter")) {
                    turn.turnCounter = json.getInt("turnCounter")
                }
                if(json.has("boardState")) {
                    turn.boardState = json.getString("boardState")
                }
                if(json.has("creatorIsWhite")) {
                    turn.creatorIsWhite = json.getBoolean("creatorIsWhite")
                }

                // Clock values are read only when timeLimited is present. Otherwise the turn is
                // forced untimed with zero seconds, even if second fields exist.
                if(json.has("timeLimited")) {
                    turn.timeLimited = json.getBoolean("timeLimited")
                    if(json.has("whiteSeconds")) {
                        turn.whiteSeconds = json.getInt("whiteSeconds")
                    }
                    if(json.has("blackSeconds")) {
                        turn.blackSeconds = json.getInt("blackSeconds")
                    }
                } else {
                    turn.timeLimited = false
                    turn.whiteSeconds = 0
                    turn.blackSeconds = 0
                }

            } catch (e: JSONException) {
                Log.e(TAG, "error writing JSON!", e)
            }

            return turn
        }
    }

}
