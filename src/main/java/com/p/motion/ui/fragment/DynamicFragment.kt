/*
 * Inflates fragment_dynamic and turns taps on its two rows into activity starts: ll_dynamic opens
 * the community post list and ll_collect opens the collection screen.
 */
package com.p.motion.ui.fragment

import android.view.View
import com.p.motion.R
import com.p.motion.app.TitleBarFragment
import com.p.motion.ui.activity.common.HomeActivity
import com.p.motion.ui.activity.dynamic.CommunityListActivity
import com.p.motion.ui.activity.dynamic.MyCollectActivity

/**
 * 社区标签页：进入社区帖子列表和我的收藏
 */
class DynamicFragment : TitleBarFragment<HomeActivity>() {

    override fun getLayoutId(): Int = R.layout.fragment_dynamic

    override fun initView() {
        // Registers both rows with the base fragment's click handling so that their taps reach
        // onClick.
        setOnClickListener(R.id.ll_dynamic, R.id.ll_collect)
    }

    /**
     * Nothing is loaded here because the tab has no remote data.
     */
    override fun initData() {}

    override fun onClick(view: View) {
        when (view.id) {
            R.id.ll_dynamic -> CommunityListActivity.start(requireContext())
            R.id.ll_collect -> MyCollectActivity.start(requireContext())
        }
    }
}
