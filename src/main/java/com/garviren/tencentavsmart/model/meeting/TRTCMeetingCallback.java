/*
 * Callback contracts for meeting operations: ActionCallback is the shared room callback, and
 * UserListCallback also delivers the participant list.
 */
package com.garviren.tencentavsmart.model.meeting;

import com.garviren.tencentavsmart.model.RoomModel;

import java.util.List;

/**
 * 会议操作的回调，code 为 0 时成功
 */
public class TRTCMeetingCallback {
    public interface ActionCallback extends RoomModel.Callback {
    }

    public interface UserListCallback {
        void onCallback(int code, String msg, List<TRTCMeetingDef.UserInfo> list);
    }
}
