/*
 * Grid layout manager that adds nothing to GridLayoutManager; the span count, orientation and
 * reverse flag pass straight through.
 */
package com.p.motion.selpic;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * 图片选择网格的布局管理器
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
