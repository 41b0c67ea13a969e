/* Stand-in for com.hjq.toast (not served): shows text through android.widget.Toast with the style's view. */
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.hjq.toast.config.IToastInterceptor;
import com.hjq.toast.style.BlackToastStyle;

public final class ToastUtils {

    private static Application sApplication;
    private static BlackToastStyle sStyle;
    private static IToastInterceptor sInterceptor;

    public static void init(Application application) {
        init(application, new BlackToastStyle());
    }

    public static void init(Application application, BlackToastStyle style) {
        sApplication = application;
        sStyle = style;
    }

    public static void setInterceptor(IToastInterceptor interceptor) {
        sInterceptor = interceptor;
    }

    public static void show(int id) {
        show(sApplication.getResources().getText(id));
    }

    public static void show(Object object) {
        show(String.valueOf(object));
    }

    public static void show(CharSequence text) {
        // The interceptor runs on the caller's thread; true means the toast is not shown.
        if (text == null || sInterceptor != null && sInterceptor.intercept(text)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToast(text);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> showToast(text));
        }
    }

    private static void showToast(CharSequence text) {
        Toast toast = Toast.makeText(sApplication, text, Toast.LENGTH_SHORT);
        toast.setView(sStyle.createView(sApplication, text));
        toast.show();
    }
}
