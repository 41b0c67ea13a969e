/*
 * Decides the first real screen. Once the force-update check passes, a splash ad is shown in
 * fl_splash. When the ad closes or fails, next opens home if a token is stored and login
 * otherwise, then finishes this screen.
 */
package com.p.motion.ui.activity.common

import android.content.Intent
import android.widget.FrameLayout
import com.p.motion.R
import com.p.motion.ad.PangleAdManager
import com.p.motion.app.AppActivity
import com.p.motion.ui.activity.login.LoginActivity
import com.p.motion.utils.MMKVUtils
import com.p.motion.utils.VersionChecker

/**
 * 启动页：强制更新检查 → 开屏广告 → 首页（已登录）或登录页
 */
class SplashActivity : AppActivity() {

    private val flSplash: FrameLayout? by lazy { findViewById(R.id.fl_splash) }

    override fun getLayoutId(): Int {
        return R.layout.splash_activity
    }

    override fun initView() {}

    override fun initData() {
        // Only onPass leads further, so if the check never calls it this screen stays as it is.
        VersionChecker.checkForceUpdate(this, object : VersionChecker.ForceUpdateCallback {
            override fun onPass() {
                showSplashAd()
            }
        })
    }

    private fun showSplashAd() {
        PangleAdManager.showSplash(this, flSplash!!, object : PangleAdManager.SplashListener {
            override fun onSplashLoad() {}

            override fun onSplashClick() {}

            override fun onSplashShow() {}

            override fun onSplashClose() {
                next()
            }

            override fun onSplashError(message: String) {
                next()
            }
        })
    }

    private fun next() {
        // Both onSplashClose and onSplashError call next, so this stops a later call from opening
        // another screen once finish has run.
        if (isFinishing) return
        if (MMKVUtils.getString("token", "").isNullOrEmpty()) {
            startActivity(Intent(this, LoginActivity::class.java))
        } else {
            HomeActivity.start(this)
        }
        finish()
    }
}
