/*
 * Reads a video's width, height and duration on a new thread and hands them to the
 * VideoInformations callback given to the constructor. The callback runs on that background
 * thread, not on the main thread. Any failure, such as a missing value or an unreachable URL, is
 * printed and the callback is not called.
 */
package com.ba.videopip.util;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * 子线程读取视频宽高&时长(毫秒)
 */
public class VideoUtils {

    private final VideoInformations videoInformations;

    public VideoUtils(VideoInformations videoInformations) {
        this.videoInformations = videoInformations;
    }

    public void getVideoWidthAndHeightAndVideoTimes(String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    // An empty header map means no extra request headers.
                    retriever.setDataSource(url, new HashMap<String, String>());
                    // extractMetadata returns text, and a missing value makes parseFloat throw
                    // into the catch below.
                    float width = Float.parseFloat(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    float height = Float.parseFloat(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    // Duration is in milliseconds.
                    float times = Float.parseFloat(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    retriever.release();
                    videoInformations.dealWithVideoInformation(width, height, times);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public interface VideoInformations {
        void dealWithVideoInformation(float width, float height, float times);
    }
}
