package com.p.motion.ui.fragment

import com.p.motion.R
import com.p.motion.app.TitleBarFragment
import com.p.motion.ui.activity.common.HomeActivity

/**
 * 我的标签页，目前只显示标题
 */
class MineFragment : TitleBarFragment<HomeActivity>() {

    override fun getLayoutId(): Int = R.layout.fragment_my

    override fun initView() {}

    override fun initData() {}
}
