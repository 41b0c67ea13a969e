/* Stand-in for the live SDK's IOuterLiveRoomService (com.bytedance.android.live, not served): the live room
   service's extension calls, by method name. */
package com.bytedance.android.live.base.api;

public interface IOuterLiveRoomService {
    Object callExpandMethod(String method, Object... args);
}
