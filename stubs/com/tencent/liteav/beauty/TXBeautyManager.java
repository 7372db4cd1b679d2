/*
 * Stand-in for Tencent's LiteAV SDK (com.tencent.liteav.beauty, a renderer: a plain stand-in): the beauty and filter
 * settings of a camera picture. It keeps what it is given; with no renderer, no picture changes.
 */
package com.tencent.liteav.beauty;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class TXBeautyManager {
    private final Map<String, Object> settings = new HashMap<>();

    public void setBeautyStyle(int beautyStyle) {
        settings.put("beautyStyle", beautyStyle);
    }

    public void setBeautyLevel(float beautyLevel) {
        settings.put("beautyLevel", beautyLevel);
    }

    public void setWhitenessLevel(float whitenessLevel) {
        settings.put("whitenessLevel", whitenessLevel);
    }

    public void setRuddyLevel(float ruddyLevel) {
        settings.put("ruddyLevel", ruddyLevel);
    }

    public void enableSharpnessEnhancement(boolean enable) {
        settings.put("sharpnessEnhancement", enable);
    }

    public void setFilter(Bitmap image) {
        settings.put("filter", image);
    }

    public void setFilterStrength(float strength) {
        settings.put("filterStrength", strength);
    }
}
