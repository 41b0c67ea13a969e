/* Stand-in for com.hjq.toast (not served): consulted before a toast is shown. */
package com.hjq.toast.config;

public interface IToastInterceptor {

    /** Returns true to keep the toast from showing. */
    boolean intercept(CharSequence text);
}
