/* Stand-in for com.hjq.base (not served): reads the intent extras or fragment arguments; no bundle means no value. */
package com.hjq.base.action;

import android.os.Bundle;

public interface BundleAction {

    Bundle getBundle();

    default String getString(String key) {
        Bundle bundle = getBundle();
        return bundle == null ? null : bundle.getString(key);
    }

    default int getInt(String key) {
        return getInt(key, 0);
    }

    default int getInt(String key, int defaultValue) {
        Bundle bundle = getBundle();
        return bundle == null ? defaultValue : bundle.getInt(key, defaultValue);
    }
}
