/* Stand-in for the live plugin's StubActivity (com.bytedance.android.openliveplugin, not served): its
   SuperActivity hosts a target activity and, on each window focus change, runs the FocusReportTask. */
package com.bytedance.android.openliveplugin.stub.activity;

import android.app.Activity;

public class StubActivity extends Activity {

    public static class SuperActivity extends Activity {
        public Activity mTargetActivity;

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            super.onWindowFocusChanged(hasFocus);
            new FocusReportTask(this).run();
        }
    }
}
