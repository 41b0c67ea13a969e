/* Stand-in for the live plugin's LivePluginHelper (com.bytedance.android.openliveplugin, not served): its live
   room service records each call it is given, in order, as [method, args...]. */
package com.bytedance.android.openliveplugin;

import com.bytedance.android.live.base.api.IOuterLiveRoomService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LivePluginHelper {
    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();
    private static final IOuterLiveRoomService liveRoomService = (method, args) -> {
        List<Object> call = new ArrayList<>();
        call.add(method);
        call.addAll(Arrays.asList(args));
        calls.add(call);
        return null;
    };

    public static IOuterLiveRoomService getLiveRoomService() {
        return liveRoomService;
    }
}
