package com.p.motion.ui.activity.common

import android.content.Context
import android.content.Intent
import com.p.motion.R
import com.p.motion.app.AppActivity

/**
 * 首页
 */
class HomeActivity : AppActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, HomeActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.home_activity
    }

    override fun initView() {}

    override fun initData() {}
}
