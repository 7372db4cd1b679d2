/* Stand-in for SVGAPlayer (com.opensource.svgaplayer, a renderer library that is not served): playback callbacks. */
package com.opensource.svgaplayer;

public interface SVGACallback {
    void onPause();

    void onFinished();

    void onRepeat();

    void onStep(int frame, double percentage);
}
