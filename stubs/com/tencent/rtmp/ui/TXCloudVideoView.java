/*
 * Stand-in for Tencent's LiteAV SDK (com.tencent.rtmp.ui, a renderer: a plain stand-in): the view a video is shown
 * in. It renders nothing, so it stays blank.
 */
package com.tencent.rtmp.ui;

import android.content.Context;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {

    public TXCloudVideoView(Context context) {
        super(context);
    }
}
