/*
 * Keeps a list of live activities using lifecycle callbacks. An activity is added when created,
 * moved to the end each time it resumes, and removed when destroyed. Nothing is tracked until init
 * registers the callbacks.
 */
package com.p.motion.manager

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * 跟踪所有已创建的 Activity，栈顶为最近一个进入前台的页面
 */
class ActivityManager private constructor() : Application.ActivityLifecycleCallbacks {

    companion object {
        private val instance = ActivityManager()

        @JvmStatic
        fun getInstance(): ActivityManager = instance
    }

    private val activities = mutableListOf<Activity>()

    val topActivity: Activity?
        get() = activities.lastOrNull()

    fun init(application: Application) {
        // Call this once; a second registration runs each callback twice and adds every activity
        // twice.
        application.registerActivityLifecycleCallbacks(this)
    }

    fun finishAllActivities() {
        // Loops over a copy, so removals made by onActivityDestroyed cannot change the list during
        // the loop.
        activities.toList().forEach { it.finish() }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        // Removing before adding moves the activity to the end without making a duplicate.
        activities.remove(activity)
        activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
