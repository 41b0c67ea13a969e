/*
 * Forwards to the splash screen and finishes at once, so this activity does not stay in the back
 * stack.
 */
package com.p.motion

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.p.motion.ui.activity.common.SplashActivity

/**
 * 训练提醒通知的入口：与桌面图标一样从启动页打开应用
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent(this, SplashActivity::class.java))
        finish()
    }
}
