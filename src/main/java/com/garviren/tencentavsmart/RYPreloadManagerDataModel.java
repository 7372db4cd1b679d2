/*
 * Maps a media type number from JavaScript to the value passed to the player's setMediaType,
 * through a lazily created shared instance.
 */
package com.garviren.tencentavsmart;

public class RYPreloadManagerDataModel {
    // 构造函数
    public RYPreloadManagerDataModel() {
    }

    public static RYPreloadManagerDataModel instance;
    public static RYPreloadManagerDataModel getInstance() {
        if (instance == null) {
            instance = new RYPreloadManagerDataModel();
        }
        return instance;
    }

    /**
     * Values 0 to 4 pass through unchanged; anything else, such as 5 or -2, returns -1.
     */
    public int hyMediaType(int value) {
        if (value == 0) {
            return 0;
        } else if (1 == value) {
            return 1;
        } else if (2 == value) {
            return 2;
        } else if (3 == value) {
            return 3;
        } else if (4 == value) {
            return 4;
        }
        return -1;
    }
}
