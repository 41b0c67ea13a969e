/*
 * Hosts the four main pages in a ViewPager with a four-column bottom navigation bar and keeps the
 * two in step: a tab tap moves the pager, and a page change marks that tab selected. Leaving with
 * Back takes a second press within two seconds. While the activity is alive it listens on EventBus
 * for KickedOutEvent, registering in initView and unregistering in onDestroy. On that event it
 * wipes stored data and opens the login page.
 */
package com.p.motion.ui.activity.common

import android.content.Context
import android.content.Intent
import android.os.SystemClock
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.hjq.base.FragmentPagerAdapter
import com.hjq.toast.ToastUtils
import com.p.motion.R
import com.p.motion.app.AppActivity
import com.p.motion.http.model.KickedOutEvent
import com.p.motion.manager.ActivityManager
import com.p.motion.ui.activity.login.LoginActivity
import com.p.motion.ui.adapter.home.NavigationAdapter
import com.p.motion.ui.fragment.DynamicFragment
import com.p.motion.ui.fragment.HomeFragment
import com.p.motion.ui.fragment.MineFragment
import com.p.motion.ui.fragment.NewsFragment
import com.p.motion.utils.MMKVUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 首页：四个标签页（训练、资讯、社区、我的）和底部导航
 */
class HomeActivity : AppActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, HomeActivity::class.java))
        }
    }

    private val viewPager: ViewPager? by lazy { findViewById(R.id.vp_home_pager) }
    private val navigationView: RecyclerView? by lazy { findViewById(R.id.rv_home_navigation) }

    /** 在此时刻之前再按返回键就退出（第一次按后 2 秒内） */
    private var exitDeadline = 0L

    override fun getLayoutId(): Int {
        return R.layout.home_activity
    }

    override fun initView() {
        EventBus.getDefault().register(this)
        val navigationAdapter = NavigationAdapter(this)
        // Each pair is (title string, icon selector). This list must be in the same order as the
        // fragments added below, because one position indexes both the tab and the page.
        navigationAdapter.setData(listOf(
            R.string.home_nav_index to R.drawable.home_train_selector,
            R.string.home_nav_news to R.drawable.home_news_selector,
            R.string.home_nav_dynamic to R.drawable.home_dynamic_selector,
            R.string.home_nav_me to R.drawable.home_me_selector))
        navigationAdapter.setOnItemClickListener { _, _, position -> viewPager?.currentItem = position }
        navigationView?.layoutManager = GridLayoutManager(this, 4)
        navigationView?.adapter = navigationAdapter

        val pagerAdapter = FragmentPagerAdapter<Fragment>(this)
        pagerAdapter.addFragment(HomeFragment.newInstance(getString(R.string.home_nav_index)), getString(R.string.home_nav_index))
        pagerAdapter.addFragment(NewsFragment(), getString(R.string.home_nav_news))
        pagerAdapter.addFragment(DynamicFragment(), getString(R.string.home_nav_dynamic))
        pagerAdapter.addFragment(MineFragment(), getString(R.string.home_nav_me))
        viewPager?.adapter = pagerAdapter
        // The highlight follows the pager, not the tap, so swipes move it too; setting
        // selectedPosition redraws every tab.
        viewPager?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                navigationAdapter.selectedPosition = position
            }
        })
    }

    override fun initData() {}

    override fun onBackPressed() {
        // exitDeadline starts at 0, so the first press never exits. Example: a press at uptime
        // 10000 sets the deadline to 12000. A second press at 11500 exits, but one at 12500 only
        // sets a new deadline of 14500 and shows the hint again. uptimeMillis does not move when
        // the wall clock is changed, so changing the clock cannot shift the window.
        if (SystemClock.uptimeMillis() < exitDeadline) {
            super.onBackPressed()
            return
        }
        exitDeadline = SystemClock.uptimeMillis() + 2000
        ToastUtils.show(R.string.home_exit_hint)
    }

    /**
     * 账号失效或在其他设备登录：清除登录信息，回到登录页
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onKickedOut(event: KickedOutEvent) {
        // The subscription runs this on the main thread, so activities can be finished and started
        // directly.
        MMKVUtils.clearAll()
        ActivityManager.getInstance().finishAllActivities()
        LoginActivity.start(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // This matches the register call in initView; without it EventBus would keep a reference
        // to this destroyed activity and still deliver events to it.
        EventBus.getDefault().unregister(this)
    }
}
