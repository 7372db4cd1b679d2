/*
 * Stand-in for Tencent's LiteAV SDK (com.tencent.rtmp.ui, a renderer: a plain stand-in): the view a video's subtitles
 * are shown in. It renders nothing, so it stays blank.
 */
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TXSubtitleView extends View {

    public TXSubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
