/* Stand-in for Tencent's LiteAV SDK (com.tencent.rtmp.ITXLivePushListener): what a live pusher tells of its push. */
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePushListener {
    void onPushEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
