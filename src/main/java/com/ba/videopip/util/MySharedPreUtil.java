/*
 * Keeps the player's settings in one private preferences file, so the launching side and
 * PipActivity, which only has a Context, share them. Each setter writes with apply, which updates
 * the in-memory values at once and saves to disk later, so a get right after a set sees the new
 * value. Unset values fall back to defaults: an empty URL, position 0, not live, no going home,
 * and 0 for width and height.
 */
package com.ba.videopip.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 画中画参数存储
 */
public class MySharedPreUtil {

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences("ba_video_pip", Context.MODE_PRIVATE);
    }

    public static void setVideoUrl(Context context, String url) {
        getSp(context).edit().putString("videoUrl", url).apply();
    }

    public static String getVideoUrl(Context context) {
        return getSp(context).getString("videoUrl", "");
    }

    public static void setVideoPosition(Context context, int position) {
        // Position in milliseconds, the unit that MediaPlayer.seekTo takes in PipActivity.
        getSp(context).edit().putInt("videoPosition", position).apply();
    }

    public static int getVideoPosition(Context context) {
        return getSp(context).getInt("videoPosition", 0);
    }

    public static void setIsLive(Context context, boolean isLive) {
        getSp(context).edit().putBoolean("isLive", isLive).apply();
    }

    public static boolean getIsLive(Context context) {
        return getSp(context).getBoolean("isLive", false);
    }

    public static void setCustom(Context context, String custom) {
        getSp(context).edit().putString("custom", custom).apply();
    }

    public static void setIsAppGoHome(Context context, boolean isAppGoHome) {
        getSp(context).edit().putBoolean("isAppGoHome", isAppGoHome).apply();
    }

    public static boolean getIsAppGoHome(Context context) {
        // When true, PipActivity sends the app to the home screen on each resume.
        return getSp(context).getBoolean("isAppGoHome", false);
    }

    public static void setVideoWidth(Context context, int width) {
        getSp(context).edit().putInt("videoWidth", width).apply();
    }

    public static int getVideoWidth(Context context) {
        // PipActivity builds the picture-in-picture aspect ratio as width over height.
        return getSp(context).getInt("videoWidth", 0);
    }

    public static void setVideoHeight(Context context, int height) {
        getSp(context).edit().putInt("videoHeight", height).apply();
    }

    public static int getVideoHeight(Context context) {
        return getSp(context).getInt("videoHeight", 0);
    }
}
