/*
 * Stand-in for Tencent's TRTC SDK (com.tencent.trtc, media servers, renderer and devices: a plain stand-in): the
 * statistics a TRTCCloud reports while in a room.
 */
package com.tencent.trtc;

public class TRTCStatistics {
    public int rtt;
    public int upLoss;
    public int downLoss;
    public long sendBytes;
    public long receiveBytes;
}
