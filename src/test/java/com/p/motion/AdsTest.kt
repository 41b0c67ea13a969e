package com.p.motion

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import com.p.motion.AppRunner.waitFor
import com.p.motion.ad.PangleAdManager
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
import org.robolectric.shadows.ShadowDialog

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

    /** Logs in as a guest with every ad slot set; the home screen's ad shows as it opens. */
    private fun homeWithAds(): Activity {
        adKeys("887000001")
        MMKVUtils.putString("pangle_inter_code", "946000001")
        MMKVUtils.putString("pangle_reward_code", "948000001")
        val login = loginScreen()
        login.click(R.id.tv_guest_login)
        return AppRunner.start(login.logIn().next()!!)
    }

    /** Waits for a full-screen ad to show and then close by itself. */
    private fun adShownAndClosed() {
        assertTrue(waitFor { ShadowDialog.getLatestDialog()?.run { isShowing && runCatching { window!!.decorView.findViewWithText("AD") }.isSuccess } == true })
        assertTrue(waitFor { !ShadowDialog.getLatestDialog().isShowing })
    }

    @Test
    fun interstitialShowsOnHomeThenRewardAdFromActivateNow() {
        val home = homeWithAds()
        adShownAndClosed()
        assertTrue(waitFor { PangleAdManager.isRewardValid() })
        home.click(R.id.btn_activate_now)
        adShownAndClosed()
        // Closing the reward ad loads the next one.
        assertTrue(waitFor { PangleAdManager.isRewardValid() })
        assertFalse(home.isFinishing)
    }
}
