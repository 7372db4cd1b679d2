/*
 * Participant record for meetings; the flags start false and TRTCMeeting sets them from TRTC
 * events and local calls.
 */
package com.garviren.tencentavsmart.model.meeting;

/**
 * 会议的数据类型
 */
public class TRTCMeetingDef {
    public static class UserInfo {
        public String userId;
        public String userName;
        public String userAvatar;
        public boolean isAudioAvailable;
        public boolean isMuteAudio;
        public boolean isVideoAvailable;
        public boolean isMuteVideo;
    }
}
