/*
 * Stand-in for Android's android.util.Log, which can't be had off Android: just the two calls
 * GameTurn makes, writing the tag and message (and the exception) to standard output and error.
 */
package android.util

object Log {
    @JvmStatic
    fun d(tag: String, msg: String): Int {
        println("D/$tag: $msg")
        return 0
    }

    @JvmStatic
    fun e(tag: String, msg: String, tr: Throwable): Int {
        System.err.println("E/$tag: $msg")
        tr.printStackTrace()
        return 0
    }
}
