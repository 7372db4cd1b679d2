/* Stand-in for Tencent's LiteAV SDK (com.tencent.rtmp, a plain stand-in): what a VOD player tells. */
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXVodPlayListener {
    void onPlayEvent(TXVodPlayer player, int event, Bundle param);

    void onNetStatus(TXVodPlayer player, Bundle status);
}
