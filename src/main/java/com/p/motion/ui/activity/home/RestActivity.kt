/*
 * Activity that only inflates the activity_rest layout; its view and data setup hooks are empty.
 */
package com.p.motion.ui.activity.home

import android.content.Context
import android.content.Intent

import com.p.motion.R
import com.p.motion.app.AppActivity

class RestActivity : AppActivity() {
    companion object {
        /**
         * Opens this screen from the given context with an explicit intent that carries no extras.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, RestActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_rest
    }

    override fun initView() {
    }

    override fun initData() {
    }
}
