/*
 * Base activity for app screens. On create, it connects the first title bar in the content view to
 * this activity's callbacks. Unless a subclass turns it off, it also sets up an immersive status
 * bar and applies ImmersionBar's title bar handling to that bar. It keeps one wait dialog that is
 * built on first use, a fast-click check, and helpers to show or hide the keyboard.
 */
package com.p.motion.app;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.bar.TitleBar;
import com.hjq.base.BaseActivity;
import com.hjq.base.BaseDialog;
import com.p.motion.action.TitleBarAction;
import com.p.motion.action.ToastAction;
import com.p.motion.ui.dialog.WaitDialog;

/**
 * Activity 业务基类：标题栏、沉浸式状态栏、等待对话框、吐司
 */
public abstract class AppActivity extends BaseActivity implements ToastAction, TitleBarAction {

    /** 标题栏 */
    private TitleBar mTitleBar;
    /** 等待对话框 */
    private BaseDialog mDialog;
    /** 上次点击的时间，0 表示还没有点击过 */
    private long mLastClickTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getTitleBar() != null) {
            getTitleBar().setOnTitleBarListener(this);
        }
        if (isStatusBarEnabled()) {
            ImmersionBar.with(this).statusBarDarkFont(isStatusBarDarkFont()).init();
            if (getTitleBar() != null) {
                ImmersionBar.setTitleBar(this, getTitleBar());
            }
        }
    }

    /**
     * 是否使用沉浸式状态栏
     */
    public boolean isStatusBarEnabled() {
        return true;
    }

    /**
     * 状态栏字体深色模式
     */
    public boolean isStatusBarDarkFont() {
        return true;
    }

    @Override
    public TitleBar getTitleBar() {
        // The bar found is cached. If none is found, null is not cached, so each later call
        // searches the content view again.
        if (mTitleBar == null) {
            mTitleBar = obtainTitleBar(findViewById(android.R.id.content));
        }
        return mTitleBar;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (getTitleBar() != null) {
            getTitleBar().setTitle(title);
        }
    }

    /**
     * 标题栏左边的按钮被点击了：关闭页面
     */
    @Override
    public void onLeftClick(View view) {
        finish();
    }

    public void showDialog() {
        // One dialog is built on first use and reused for every later show.
        if (mDialog == null) {
            mDialog = new WaitDialog.Builder(this).create();
        }
        mDialog.show();
    }

    public void hideDialog() {
        // Hiding before any show does nothing.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * 距上次调用不到 500 毫秒时返回 true
     */
    public boolean isFastClick() {
        long now = SystemClock.uptimeMillis();
        // The first call returns false. Calls at 1000 and then 1300 ms are 300 ms apart, which is
        // under 500, so the second returns true. The time is updated even on a fast call, so taps
        // every 400 ms all count as fast.
        boolean fast = mLastClickTime != 0 && now - mLastClickTime < 500;
        mLastClickTime = now;
        return fast;
    }

    public void showKeyboard(View view) {
        view.requestFocus();
        // The view gets focus first, because the input method opens for the focused view.
        getSystemService(InputMethodManager.class).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard(View view) {
        // Uses the window token of the given view; flags are 0.
        getSystemService(InputMethodManager.class).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
