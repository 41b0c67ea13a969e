/*
 * Gives implementers toast shortcuts that hand text or any object to ToastUtils.show.
 */
package com.p.motion.action;

import com.hjq.toast.ToastUtils;

/**
 * 吐司意图
 */
public interface ToastAction {

    default void toast(CharSequence text) {
        ToastUtils.show(text);
    }

    default void toast(Object object) {
        ToastUtils.show(object);
    }
}
