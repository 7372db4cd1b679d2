/*
 * Plain data holders for voice rooms. RoomParam describes a room to create, RoomInfo and UserInfo
 * describe existing rooms and members, and SeatInfo describes one seat, whose status field takes
 * one of the three STATUS constants.
 */
package com.garviren.tencentavsmart.model.voiceRoom;

import java.util.List;

/**
 * 语聊房的数据定义
 */
public class TRTCVoiceRoomDef {

    public static class RoomParam {
        public String roomName;
        public String coverUrl;
        public boolean needRequest;
        public int seatCount;
        public List<SeatInfo> seatInfoList;
    }

    public static class SeatInfo {
        public static final int STATUS_UNUSED = 0;
        public static final int STATUS_USED = 1;
        public static final int STATUS_CLOSE = 2;

        /**
         * Holds STATUS_UNUSED, STATUS_USED or STATUS_CLOSE; nothing in this class checks that the
         * value is one of them.
         */
        public int status;
        public boolean mute;
        public String userId;
    }

    public static class RoomInfo {
        public int roomId;
        public String roomName;
        public String coverUrl;
        public String ownerId;
        public String ownerName;
        public int memberCount;
        public boolean needRequest;
    }

    public static class UserInfo {
        public String userId;
        public String userName;
        public String userAvatar;
    }
}
