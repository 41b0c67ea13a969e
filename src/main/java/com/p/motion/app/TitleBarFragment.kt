/*
 * Abstract fragment base that attaches a title bar listener and optional immersive status-bar
 * styling to the fragment lifecycle. onAttach keeps the host activity. onViewCreated finds the
 * title bar and registers this fragment as its listener. When a subclass enables the status bar,
 * it also applies the ImmersionBar config and hands the title bar to ImmersionBar. onResume
 * applies the same cached config again when the fragment returns to the foreground. Subclasses
 * switch styling on through isStatusBarEnabled and can change the font shade through
 * isStatusBarDarkFont.
 */
package com.p.motion.app

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.gyf.immersionbar.ImmersionBar
import com.hjq.bar.TitleBar
import com.p.motion.R
import com.p.motion.action.TitleBarAction

/**
 *  描述　：为 Fragment 添加 ImmersionBar 和 TitleBar 支持
 */
abstract class TitleBarFragment<A : AppActivity?> : AppFragment<A>(), TitleBarAction {

    /** Activity 对象，getter 另起 JVM 名以免与 Fragment.getActivity() 冲突  */
    @get:JvmName("getHostActivity")
    lateinit var activity: Activity

    /** 沉浸式状态栏  */
    private var mImmersionBar: ImmersionBar? = null

    /** 标题栏  */
    private var mTitleBar: TitleBar? = null

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        this.activity = activity
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val titleBar = getTitleBar()
        if (titleBar != null) {
            titleBar.setOnTitleBarListener(this)
        }

        if (isStatusBarEnabled()) {
            getStatusBarConfig().init()

            // 设置标题栏沉浸
            if (titleBar != null) {
                ImmersionBar.setTitleBar(this, titleBar)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (isStatusBarEnabled()) {
            // Applied again on each resume, using the same cached ImmersionBar object built in
            // onViewCreated.
            getStatusBarConfig().init()
        }
    }

    /**
     * 获取状态栏沉浸的配置对象
     */
    protected fun getStatusBarConfig(): ImmersionBar {
        // Built lazily on first use and then reused, so later calls return the same ImmersionBar.
        if (mImmersionBar == null) {
            mImmersionBar = createStatusBarConfig()
        }
        return mImmersionBar!!
    }

    /**
     * 初始化沉浸式状态栏
     */
    protected fun createStatusBarConfig(): ImmersionBar {
        return ImmersionBar.with(this)
            .statusBarDarkFont(isStatusBarDarkFont()) // 指定导航栏背景颜色
            .navigationBarColor(R.color.white) // 状态栏字体和导航栏内容自动变色
            .autoDarkModeEnable(true, 0.2f)
    }

    /**
     * 是否使用沉浸式状态栏
     */
    open fun isStatusBarEnabled(): Boolean = false

    /**
     * 状态栏字体深色模式
     *
     * Throws if attachActivity is null, e.g. before attach.
     */
    protected open fun isStatusBarDarkFont(): Boolean =// 返回真表示黑色字体
        attachActivity!!.isStatusBarDarkFont()

    /**
     * [TitleBarAction]
     */
    override fun getTitleBar(): TitleBar? {
        // Searches the view again when nothing is cached or isLoading() is false; the cast needs
        // the root view to exist and be a ViewGroup.
        if (mTitleBar == null || !isLoading()) {
            mTitleBar = obtainTitleBar(view as ViewGroup)
        }
        return mTitleBar
    }
}
