/*
 * Pairs an article resource with an integer type; both are read-only.
 */
package com.p.motion.ui.bean

import com.p.motion.bean.ArticleListBean

class DynamicResBean (val resBean: ArticleListBean.DataBean.ResBean, val type: Int)
