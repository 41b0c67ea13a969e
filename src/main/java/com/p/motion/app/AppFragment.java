/*
 * Base fragment that tracks whether its view has resumed since it was created. It sends dialog
 * hiding and finishing on to the attached activity.
 */
package com.p.motion.app;

import com.hjq.base.BaseFragment;
import com.p.motion.action.ToastAction;

/**
 * Fragment 业务基类
 */
public abstract class AppFragment<A extends AppActivity> extends BaseFragment<A> implements ToastAction {

    /** 当前视图是否已显示过（onResume 之后为 true，视图销毁后复位） */
    private boolean mLoading;

    @Override
    public void onResume() {
        super.onResume();
        mLoading = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mLoading = false;
    }

    public boolean isLoading() {
        return mLoading;
    }

    public void hideDialog() {
        getAttachActivity().hideDialog();
    }

    public void finish() {
        getAttachActivity().finish();
    }
}
