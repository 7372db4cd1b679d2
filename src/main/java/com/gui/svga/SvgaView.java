/*
 * A uni-app component that wraps an SVGAImageView, loads an SVGA animation from its "path" prop
 * and exposes playback controls to JavaScript. Setting path calls doPlaySVGA, which decodes a
 * local file or a URL through the shared parser. mParseCompletion then hands the result to the
 * view and posts message 256 to mHandler, which starts playback if autoPlay is set and fires
 * "load". The view's callbacks keep mCurrentFrame and isPause up to date, and play and pause use
 * them to resume where playback stopped. Events carry {detail:{code,msg}}, with 200 for success
 * and 400 for failure.
 */
package com.gui.svga;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.gui.svga.util.LogUtil;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class SvgaView extends UniComponent<SVGAImageView> implements SVGACallback {
    private String mPath;
    /**
     * Read only when the load message is handled, so its value at that moment decides whether
     * playback starts on its own.
     */
    private boolean isAutoPlay = true;
    private SVGAImageView mSVGAImageView;
    /**
     * Set by pause() and onPause and cleared by every onStep. While it is set, onFinished neither
     * resets the frame nor fires "finish".
     */
    private boolean isPause = false;
    /**
     * The last frame index reported by onStep; 0 makes play() start from the beginning.
     */
    private int mCurrentFrame = 0;

    /**
     * Bound to the main looper and reacts only to message 256 from mParseCompletion.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 256) {
                if (isAutoPlay) {
                    getHostView().startAnimation();
                }
                handleCallback("load", 200, "success");
            }
        }
    };

    public SvgaView(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected SVGAImageView initComponentHostView(Context context) {
        // Kept in a field because mParseCompletion sets the decoded video on it directly.
        mSVGAImageView = new SVGAImageView(mUniSDKInstance.getContext());
        mSVGAImageView.setCallback(this);
        return mSVGAImageView;
    }

    @UniComponentProp(name = "autoPlay")
    public void setAutoPlay(boolean autoPlay) {
        LogUtil.e("autoPlay: " + autoPlay);
        isAutoPlay = autoPlay;
    }

    @UniComponentProp(name = "fillMode")
    public void setFillMode(String fillMode) {
        LogUtil.e("fillMode: " + fillMode);
        // valueOf needs the exact, case-sensitive name of a FillMode constant; any other string
        // throws IllegalArgumentException.
        getHostView().setFillMode(SVGAImageView.FillMode.valueOf(fillMode));
    }

    @UniComponentProp(name = "loopNumber")
    public void setLoopNumber(int loopNumber) {
        LogUtil.e("loopNumber: " + loopNumber);
        getHostView().setLoops(loopNumber);
    }

    /**
     * 动画地址，网络动画或本地动画地址
     */
    @UniComponentProp(name = "path")
    public void setPath(String path) {
        LogUtil.e("path: " + path);
        // A null or empty path is ignored and leaves the current animation in place.
        if (TextUtils.isEmpty(path))
            return;
        mPath = path;
        LogUtil.e("开始自动播放SVGA动画");
        doPlaySVGA();
    }

    @UniJSMethod
    public void play() {
        LogUtil.e("do play");
        // Does nothing while animating. For example, a pause at frame 40 resumes with
        // stepToFrame(40, true), while frame 0 calls startAnimation.
        if (getHostView().isAnimating())
            return;
        if (mCurrentFrame == 0)
            getHostView().startAnimation();
        else
            getHostView().stepToFrame(mCurrentFrame, true);
    }

    @UniJSMethod
    public void pause() {
        LogUtil.e("do pause");
        if (isPause)
            return;
        isPause = true;
        // Draws the last reported frame with play=false to hold it there; further calls are
        // ignored until an onStep clears isPause.
        getHostView().stepToFrame(mCurrentFrame, false);
    }

    @UniJSMethod
    public void start() {
        LogUtil.e("do start");
        // Restarts playback from frame 0 whatever the stored frame is.
        getHostView().stepToFrame(0, true);
    }

    @UniJSMethod
    public void stepToFrame(int frame) {
        LogUtil.e("do stepToFrame");
        getHostView().stepToFrame(frame, false);
    }

    @UniJSMethod
    public void stop() {
        LogUtil.e("do stop");
        getHostView().stopAnimation();
    }

    public void doPlaySVGA() {
        try {
            SVGAParser parser = SVGAParser.Companion.shareParser();
            LogUtil.e("mPath: " + mPath);
            String mFormatPath = getInstance().rewriteUri(Uri.parse(mPath), "file").toString();
            LogUtil.e("mFormatPath: " + mFormatPath);
            if (mFormatPath.startsWith("file://")) {
                InputStream inputSteam = new FileInputStream(mFormatPath.substring("file://".length()));
                parser.decodeFromInputStream(inputSteam, mFormatPath, mParseCompletion, true, null, null);
            } else if (mFormatPath.startsWith("http")) {
                URL siteUrl = new URL(mFormatPath);
                parser.decodeFromURL(siteUrl, mParseCompletion, null);
            } else {
                handleCallback("load", 400, "Wrong svga path.");
                Toast.makeText(mUniSDKInstance.getContext(), "Wrong svga path.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            LogUtil.e("error: " + e.getMessage());
            e.printStackTrace();
            handleCallback("load", 400, e.getMessage());
            Toast.makeText(mUniSDKInstance.getContext(), "error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private SVGAParser.ParseCompletion mParseCompletion = new SVGAParser.ParseCompletion() {
        @Override
        public void onComplete(SVGAVideoEntity videoItem) {
            LogUtil.e("FromNetworkActivity onLoad onComplete");
            mSVGAImageView.setVideoItem(videoItem);
            // Autoplay and the success "load" event are left to mHandler rather than handled here.
            mHandler.sendEmptyMessageAtTime(256, 300);
        }

        @Override
        public void onError() {
            LogUtil.e("FromNetworkActivity load onError");
            handleCallback("load", 400, "load data failed.");
            Toast.makeText(mUniSDKInstance.getContext(), "load svga data failed", Toast.LENGTH_SHORT).show();
        }
    };


    @Override
    public void onFinished() {
        LogUtil.e("SVGA onFinished");
        if (isPause)
            return;
        mCurrentFrame = 0;
        LogUtil.e("event finish");
        handleCallback("finish", 200, "success");
    }

    @Override
    public void onPause() {
        LogUtil.e("SVGA onPause");
        isPause = true;
    }

    @Override
    public void onRepeat() {
        LogUtil.e("SVGA onPause");
    }

    /**
     * Runs for each drawn frame and records its index for play() and pause().
     */
    @Override
    public void onStep(int i, double v) {
        isPause = false;
        mCurrentFrame = i;
    }

    /**
     * Builds the payload {"detail":{"msg":msg,"code":code}} expected by the JS listener.
     */
    private void handleCallback(String type, int code, String msg) {
        Map<String, Object> eventFinish = new HashMap<>();
        Map<String, Object> ev = new HashMap<>();
        ev.put("msg", msg);
        ev.put("code", code);
        eventFinish.put("detail", ev);
        fireEvent(type, eventFinish);
    }
}
