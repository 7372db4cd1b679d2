/* Stand-in for Tencent's LiteAV SDK (com.tencent.rtmp.ITXLivePlayListener): what a live player tells of its play. */
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePlayListener {
    void onPlayEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
