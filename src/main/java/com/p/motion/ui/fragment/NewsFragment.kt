package com.p.motion.ui.fragment

import com.p.motion.R
import com.p.motion.app.TitleBarFragment
import com.p.motion.ui.activity.common.HomeActivity

/**
 * 资讯标签页，目前只显示标题
 */
class NewsFragment : TitleBarFragment<HomeActivity>() {

    override fun getLayoutId(): Int = R.layout.fragment_news

    override fun initView() {}

    override fun initData() {}
}
