/*
 * Stand-in for SVGAPlayer's view (com.opensource.svgaplayer, a renderer library that is not served). It draws
 * nothing: it steps through the movie's frames at its fps on the main looper and tells its SVGACallback each step,
 * repeat, pause and finish. loops 0 plays for ever.
 */
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Unlike the library's view, this one draws nothing, so on finish FillMode only sets the hidden
 * frame index, with Clear resetting it to 0 just as Backward does; in the library, Clear blanks
 * the view and Backward shows the first frame.
 */
public class SVGAImageView extends ImageView {
    public enum FillMode { Backward, Forward, Clear }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private SVGACallback callback;
    private SVGAVideoEntity videoItem;
    private FillMode fillMode = FillMode.Forward;
    private int loops;
    private int played;
    private int frame;
    private boolean animating;

    public SVGAImageView(Context context) {
        super(context);
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public void setFillMode(FillMode fillMode) {
        this.fillMode = fillMode;
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        halt();
        this.videoItem = videoItem;
        frame = 0;
    }

    public boolean isAnimating() {
        return animating;
    }

    public void startAnimation() {
        play(0);
    }

    public void stopAnimation() {
        if (animating) {
            finish();
        }
    }

    public void stepToFrame(int frame, boolean andPlay) {
        halt();
        if (callback != null) {
            callback.onPause();
        }
        if (videoItem == null || frame < 0 || frame >= videoItem.getFrames()) {
            return;
        }
        this.frame = frame;
        if (andPlay) {
            play(frame);
        }
    }

    private void play(int from) {
        if (videoItem == null) {
            return;
        }
        halt();
        frame = from;
        played = 0;
        animating = true;
        step();
    }

    private void tick() {
        if (frame + 1 < videoItem.getFrames()) {
            frame++;
        } else if (loops <= 0 || ++played < loops) {
            frame = 0;
            if (callback != null) {
                callback.onRepeat();
            }
        } else {
            finish();
            return;
        }
        step();
    }

    private void step() {
        if (callback != null) {
            callback.onStep(frame, (frame + 1) / (double) videoItem.getFrames());
        }
        handler.postDelayed(tick, 1000L / videoItem.getFPS());
    }

    private void finish() {
        halt();
        frame = fillMode == FillMode.Forward ? videoItem.getFrames() - 1 : 0;
        if (callback != null) {
            callback.onFinished();
        }
    }

    private void halt() {
        handler.removeCallbacks(tick);
        animating = false;
    }
}
