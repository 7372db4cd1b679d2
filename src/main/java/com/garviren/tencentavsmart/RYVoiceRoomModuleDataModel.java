/*
 * Voice-room module data conversion that inherits everything from the karaoke module model and
 * adds only a lazily created shared instance.
 */
package com.garviren.tencentavsmart;

/**
 * 语聊房模块的数据转换：登录状态和 IM 资料与卡拉OK模块的相同
 */
public class RYVoiceRoomModuleDataModel extends RYKaraokeModuleDataModel {
    public static RYVoiceRoomModuleDataModel instance;
    public static RYVoiceRoomModuleDataModel getInstance(){
        if (instance==null){
            instance = new RYVoiceRoomModuleDataModel();
        }
        return instance;
    }
}
