/*
 * Launches the app with nothing stored and checks that it lands on LoginActivity with its SMS
 * code, password and guest login choices visible.
 */
package com.p.motion

import com.p.motion.ui.activity.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun launcherWithNothingStoredReachesLoginTabs() {
        val activity = AppRunner.launch()
        assertEquals(LoginActivity::class.java, activity.javaClass)
        val texts = AppRunner.visibleTexts(activity.window.decorView)
        // The message lists the visible texts, so a failure shows what the screen held.
        assertTrue(texts.toString(), texts.containsAll(listOf("验证码登录", "密码登录", "游客登录")))
    }
}
