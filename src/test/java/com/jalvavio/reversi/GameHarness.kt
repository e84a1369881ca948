package com.jalvavio.reversi

import com.badlogic.gdx.ApplicationLogger
import com.badlogic.gdx.Files
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application
import com.jalvavio.pyramidengine.render.layout.Layout
import com.jalvavio.pyramidengine.render.renderer.Renderer
import com.jalvavio.pyramidengine.render.view.TextView
import com.jalvavio.pyramidengine.render.view.View
import com.jalvavio.reversi.net.LocalGameService
import com.jalvavio.reversi.screen.MainScreen
import java.io.File
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * Starts the real Main with the service stand-in in an LWJGL3 window, once per test run, with its
 * preferences and save file in the tests' working folder (target/run), and runs steps on the
 * render thread.
 */
object GameHarness {
    val net = LocalGameService()
    val main: Main by lazy { start() }
    val screen get() = main.screen as MainScreen
    /** The layouts shown on each layer right after the program's first frame, before any test step. */
    lateinit var firstLayouts: List<Layout?>
        private set

    private fun start(): Main {
        File("saves").deleteRecursively()
        File(".prefs").deleteRecursively()
        val main = Main(createConfig(), net)
        val window = createWindowConfig().apply {
            setPreferencesConfig(".prefs/", Files.FileType.Local)
            disableAudio(true)
        }
        thread(isDaemon = true) { Lwjgl3Application(main, window) }
        val deadline = System.currentTimeMillis() + 30000
        while (Gdx.app == null && System.currentTimeMillis() < deadline) Thread.sleep(50)
        onRender { }
        firstLayouts = onRender { (main.screen as MainScreen).layouts.map { it?.takeIf { l -> l.isShow } } }
        return main
    }

    /** Runs the block on the render thread after the current frame and returns its result. */
    fun <T> onRender(block: () -> T): T {
        if (Gdx.app == null) main
        val done = CountDownLatch(1)
        var result: Result<T>? = null
        Gdx.app.postRunnable {
            result = runCatching(block)
            done.countDown()
        }
        check(done.await(30, TimeUnit.SECONDS)) { "render thread did not answer" }
        return result!!.getOrThrow()
    }

    fun frames(n: Int) = repeat(n) { onRender { } }

    /** Waits, frame by frame, until the condition holds on the render thread. */
    fun waitFor(what: String, seconds: Int = 20, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + seconds * 1000L
        while (!onRender(condition)) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    /** A touch at virtual coordinates, through the same input path as a finger. */
    fun tap(x: Float, y: Float) {
        val sx = (x * main.res.scale).toInt()
        val sy = Gdx.graphics.height - (y * main.res.scale).toInt()
        onRender { main.input.touchDown(sx, sy, 0, 0) }
        onRender { main.input.touchUp(sx, sy, 0, 0) }
        frames(2)
    }

    fun tap(view: View) = tap(view.centerX, view.centerY)

    fun key(keycode: Int) {
        onRender { main.input.keyDown(keycode) }
        onRender { main.input.keyUp(keycode) }
        frames(2)
    }

    /** The layout shown on a layer, or null. */
    fun layout(layer: Int): Layout? = onRender { screen.layouts[layer]?.takeIf { it.isShow } }

    /** A private field of MainScreen or of a layout, read the way a test looks into the screen. */
    @Suppress("UNCHECKED_CAST")
    fun <T> field(owner: Any, name: String): T {
        var c: Class<*>? = owner.javaClass
        while (c != null) {
            c.declaredFields.firstOrNull { it.name == name }?.let { it.isAccessible = true; return it.get(owner) as T }
            c = c.superclass
        }
        error("no field $name")
    }

    /** A known start: the main menu, no saved offline game, both offline boards at the opening. */
    fun freshMenu() = onRender {
        screen.save.settings.onFinishGame(true)
        screen.save.settings.onFinishGame(false)
        field<com.jalvavio.reversi.game.ReversiGame>(screen, "gameLocalMP").reset(false)
        screen.nullLayout(Renderer.LAYER_UI_MID)
        screen.onShowMenu()
    }

    /** Taps a board square (index row * 8 + column) of the game layout through the input path. */
    fun tapTile(index: Int) = tap(onRender { field<Array<View>>(screen.layouts[Renderer.LAYER_WORLD]!!, "tiles")[index] })

    /** What the application logged (Gdx.app.log) while the block ran; the block may tap and wait. */
    fun logged(block: () -> Unit): List<String> {
        val out = Collections.synchronizedList(ArrayList<String>())
        val real = onRender { Gdx.app.applicationLogger }
        onRender {
            Gdx.app.applicationLogger = object : ApplicationLogger by real {
                override fun log(tag: String, message: String) { out.add("$tag: $message"); real.log(tag, message) }
            }
        }
        try { block() } finally { onRender { Gdx.app.applicationLogger = real } }
        return out
    }

    /** Every text a layout shows, its buttons' labels included. */
    fun texts(layout: Layout): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v is TextView) out.add(v.content)
            runCatching { field<TextView?>(v, "text") }.getOrNull()?.let { out.add(it.content) }
            v.childViews.forEach(::walk)
        }
        field<List<View>>(layout, "views").forEach(::walk)
        return out
    }
}
