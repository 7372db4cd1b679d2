/*
 * Plain data holders for a live room: room status codes, a config choosing CDN playback and its
 * domain, room creation parameters, and the room and user records passed to callbacks and
 * delegates.
 */
package com.garviren.tencentavsmart.model.liveRoom;

/**
 * 直播间的数据类型
 */
public class TRTCLiveRoomDef {
    /**
     * Values stored in TRTCLiveRoomInfo.roomStatus, from no status through single anchor and
     * linked mic to PK.
     */
    public static final int ROOM_STATUS_NONE = 0;
    public static final int ROOM_STATUS_SINGLE = 1;
    public static final int ROOM_STATUS_LINK_MIC = 2;
    public static final int ROOM_STATUS_PK = 3;

    public static class TRTCLiveRoomConfig {
        public boolean useCDNFirst;
        public String cdnPlayDomain;

        public TRTCLiveRoomConfig(boolean useCDNFirst, String cdnPlayDomain) {
            this.useCDNFirst = useCDNFirst;
            this.cdnPlayDomain = cdnPlayDomain;
        }
    }

    public static class TRTCCreateRoomParam {
        public String roomName;
        public String coverUrl;
    }

    public static class TRTCLiveRoomInfo {
        public int roomId;
        public String roomName;
        public String coverUrl;
        public String ownerId;
        public String ownerName;
        /** 房主的推流 ID */
        public String streamUrl;
        public int memberCount;
        public int roomStatus;
    }

    public static class TRTCLiveUserInfo {
        public String userId;
        public String userName;
        public String userAvatar;
    }
}
