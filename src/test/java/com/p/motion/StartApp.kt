package com.p.motion

import android.graphics.Bitmap
import android.graphics.Canvas
import com.p.motion.utils.MMKVUtils
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The start command (README): runs the app from its launcher, prints the screen reached and saves its PNG. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        // -Dmotion.ads=on (README) sets the keys that turn PangleAdManager's ads on for this run.
        if (System.getProperty("motion.ads") == "on") {
            MMKVUtils.putBoolean("pangle_enable", true)
            MMKVUtils.putString("pangle_app_id", "5000001")
            MMKVUtils.putString("pangle_splash_code", "887000001")
            MMKVUtils.putString("pangle_inter_code", "887000002")
            MMKVUtils.putString("pangle_reward_code", "887000003")
        }
        val activity = AppRunner.launch()
        val root = activity.window.decorView
        // The activity's window, then the windows of the dialogs and popups shown over it.
        val windows = listOf(root) + ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView }
        println("Screen: ${activity.javaClass.simpleName}")
        windows.flatMap { AppRunner.visibleTexts(it) }.forEach { println("  $it") }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        windows.forEach { it.draw(canvas) }
        val file = File("target/screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("PNG: ${file.absolutePath}")
    }
}
