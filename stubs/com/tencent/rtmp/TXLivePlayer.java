/*
 * Stand-in for Tencent's LiteAV SDK (com.tencent.rtmp.TXLivePlayer, the live player: a plain stand-in). Here only its
 * snapshot listener, which the VOD player shares.
 */
package com.tencent.rtmp;

import android.graphics.Bitmap;

public class TXLivePlayer {

    public interface ITXSnapshotListener {
        void onSnapshot(Bitmap bmp);
    }
}
