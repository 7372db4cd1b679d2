/*
 * Stand-in for Tencent's LiteAV SDK (com.tencent.rtmp.ui, a renderer: a plain stand-in): the view a video is shown
 * in. It renders nothing, so it stays blank; a snapshot of it is the view drawn as it stands.
 */
package com.tencent.rtmp.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {

    public TXCloudVideoView(Context context) {
        super(context);
    }

    public Bitmap snapshot() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }
}
