/*
 * Gives screens title bar behaviour: an implementer supplies getTitleBar, and obtainTitleBar can
 * find one by walking a view tree.
 */
package com.p.motion.action;

import android.view.View;
import android.view.ViewGroup;

import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;

/**
 * 标题栏意图
 */
public interface TitleBarAction extends OnTitleBarListener {

    TitleBar getTitleBar();

    /**
     * 从布局中找出第一个 TitleBar，没有时返回 null
     */
    default TitleBar obtainTitleBar(ViewGroup group) {
        // Searches depth first: a bar nested inside an earlier child is found before a bar that is
        // a later sibling.
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i);
            if (view instanceof TitleBar) {
                return (TitleBar) view;
            }
            if (view instanceof ViewGroup) {
                TitleBar titleBar = obtainTitleBar((ViewGroup) view);
                if (titleBar != null) {
                    return titleBar;
                }
            }
        }
        return null;
    }
}
