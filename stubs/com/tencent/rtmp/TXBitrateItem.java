/* Stand-in for Tencent's LiteAV SDK (com.tencent.rtmp, a plain stand-in): one bitrate of a video. */
package com.tencent.rtmp;

public class TXBitrateItem {
    public int index;
    public int width;
    public int height;
    public int bitrate;
}
