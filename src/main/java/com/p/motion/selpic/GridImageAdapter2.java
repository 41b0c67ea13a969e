/*
 * Selected-image grid that hands the image list and the gv_filter_image2 item layout to
 * GridImageAdapter; its listener interface only extends the parent's listener.
 */
package com.p.motion.selpic;

import android.content.Context;

import com.luck.picture.lib.entity.LocalMedia;
import com.p.motion.R;

import java.util.List;

/**
 * 发帖页的已选图片网格（布局 gv_filter_image2）
 */
public class GridImageAdapter2 extends GridImageAdapter {

    public GridImageAdapter2(Context context, List<LocalMedia> result) {
        super(result, R.layout.gv_filter_image2);
    }

    public interface OnItemClickListener extends GridImageAdapter.OnItemClickListener {
    }
}
