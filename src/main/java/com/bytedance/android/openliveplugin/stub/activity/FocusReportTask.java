/*
 * Reports a window focus change to the live room service by passing the wrapped activity's
 * `mToken` field, read by reflection, and its target activity's canonical class name; it does
 * nothing when either the service or the target is missing.
 */
package com.bytedance.android.openliveplugin.stub.activity;

import com.lorradex.log.ExceptionLogger;
import com.bytedance.android.live.base.api.IOuterLiveRoomService;
import com.bytedance.android.live.base.api.JavaCallsUtils;
import com.bytedance.android.openliveplugin.LivePluginHelper;

class FocusReportTask implements Runnable {

    final StubActivity.SuperActivity superActivity;

    FocusReportTask(StubActivity.SuperActivity activity) {
        superActivity = activity;
    }

    @Override
    public void run() {
        IOuterLiveRoomService roomService = LivePluginHelper.getLiveRoomService();
        // Without a service or target activity there is nothing to report.
        if (roomService == null) {
            return;
        }
        if (superActivity.mTargetActivity == null) {
            return;
        }
        // Catching Throwable keeps reflection or service errors from escaping `run`; they are only
        // logged.
        try {
            roomService.callExpandMethod("report_window_focus_change", JavaCallsUtils.getField(superActivity, "mToken"),
                    superActivity.mTargetActivity.getClass().getCanonicalName());
        } catch (Throwable t) {
            ExceptionLogger.log(t);
        }
    }
}
