package com.p.motion

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.Backend
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the app as its launcher does, against the backend stand-in (stubs/backend). */
object AppRunner {

    /** One backend for the whole run; the app reaches it through the motion.backend setting. */
    val backend: Backend by lazy {
        // Retrofit answers on the main thread only where java.vm.name says Dalvik, as on a device.
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        Class.forName("retrofit2.Platform")
        System.setProperty("java.vm.name", vm)
        Backend.start(0).also { System.setProperty("motion.backend", it.url()) }
    }

    /** The launcher activity, then each activity it starts, until one stays. */
    fun launch(): Activity {
        backend
        val context = RuntimeEnvironment.getApplication()
        var intent: Intent? = context.packageManager.getLaunchIntentForPackage(context.packageName)
        var activity: Activity? = null
        while (intent != null) {
            activity = start(intent)
            intent = null
            waitFor { shadowOf(activity).nextStartedActivity?.also { intent = it } != null }
        }
        return activity!!
    }

    fun start(intent: Intent): Activity {
        backend
        val clazz = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(clazz, intent).setup().get()
    }

    /** Runs the main looper, and lets network answers come back, until [done] or about 5 s of app time. */
    fun waitFor(done: () -> Boolean): Boolean {
        for (i in 0 until 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return true
            Thread.sleep(60)
        }
        return false
    }

    /** The texts a person sees in the view tree. */
    fun visibleTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
