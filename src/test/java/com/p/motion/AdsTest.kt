package com.p.motion

import android.content.Intent
import android.view.ViewGroup
import com.p.motion.AppRunner.waitFor
import com.p.motion.ui.activity.common.SplashActivity
import com.p.motion.ui.activity.login.LoginActivity
import com.p.motion.utils.MMKVUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdsTest {

    private val context = RuntimeEnvironment.getApplication()

    /** The keys PangleAdManager reads; the app never writes them, a run sets them (README). */
    private fun adKeys(splash: String) {
        MMKVUtils.putBoolean("pangle_enable", true)
        MMKVUtils.putString("pangle_app_id", "5000001")
        MMKVUtils.putString("pangle_splash_code", splash)
    }

    /** Starts the splash and says whether it showed an ad before the start went on to the login. */
    private fun splashShowedAd(): Boolean {
        val splash = AppRunner.start(Intent(context, SplashActivity::class.java))
        val container = splash.findViewById<ViewGroup>(R.id.fl_splash)
        var shown = false
        assertTrue(waitFor {
            shown = shown || runCatching { container.findViewWithText("AD") }.isSuccess
            splash.isFinishing
        })
        assertEquals(LoginActivity::class.java.name, splash.next()?.component?.className)
        return shown
    }

    @Test
    fun splashAdShowsThenTheStartGoesOn() {
        adKeys("887000001")
        assertTrue(splashShowedAd())
    }

    @Test
    fun noAdWithoutTheKeys() {
        assertFalse(splashShowedAd())
    }

    @Test
    fun aSplashAdThatFailsToLoadLetsTheStartGoOn() {
        adKeys("error-splash")
        assertFalse(splashShowedAd())
    }
}
