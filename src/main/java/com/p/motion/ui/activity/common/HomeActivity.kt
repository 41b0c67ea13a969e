package com.p.motion.ui.activity.common

import android.content.Context
import android.content.Intent
import com.p.motion.R
import com.p.motion.app.AppActivity
import com.p.motion.http.model.KickedOutEvent
import com.p.motion.manager.ActivityManager
import com.p.motion.ui.activity.login.LoginActivity
import com.p.motion.utils.MMKVUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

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

    override fun initView() {
        EventBus.getDefault().register(this)
    }

    override fun initData() {}

    /**
     * 账号失效或在其他设备登录：清除登录信息，回到登录页
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onKickedOut(event: KickedOutEvent) {
        MMKVUtils.clearAll()
        ActivityManager.getInstance().finishAllActivities()
        LoginActivity.start(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
